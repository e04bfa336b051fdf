/*
 * Gives the first and last day of the current month and formats dates as yyyy-MM-dd.
 */
package com.ly.account.efficient.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {
    fun firstDayOfMonth(): Date = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }.time

    /**
     * getActualMaximum gives the month's real length, e.g. 30 in April.
     */
    fun lastDayOfMonth(): Date = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
    }.time

    /** yyyy-MM-dd */
    fun getDayHourStr(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
}
