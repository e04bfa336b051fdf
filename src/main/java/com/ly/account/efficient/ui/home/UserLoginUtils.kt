/*
 * Calendar.MONTH counts from 0, so one is added to give months 1 to 12.
 */
package com.ly.account.efficient.ui.home

import java.util.Calendar

object UserLoginUtils {
    /** Today as year, month (1 to 12), day. */
    fun currentDate(): IntArray {
        val calendar = Calendar.getInstance()
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }
}
