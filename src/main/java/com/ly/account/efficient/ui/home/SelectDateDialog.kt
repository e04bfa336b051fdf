/*
 * Wraps SelectTimeDialog (built with the flags true and false) to pick a year and month. It
 * preselects the year and month given as strings and adapts the base callback so the listener
 * always receives day 1.
 */
package com.ly.account.efficient.ui.home

import android.app.Activity
import app.account.dialog.SelectTimeDialog

/**
 * Picks a year and month (the first of that month is reported).
 */
class SelectDateDialog(activity: Activity, year: String, month: String) : SelectTimeDialog(activity, true, false) {
    interface OnDateSelectListener {
        fun getDate(year: Int, month: Int, day: Int)
    }

    init {
        setSelectedDate(year, month)
    }

    fun setOnDateSelectListener(listener: OnDateSelectListener) = setOnDateSelectedListener(object : OnDateSelectedListener {
        // Whatever day the base dialog reports is replaced by 1 before the listener is called.
        override fun getYear(year: Int, month: Int, day: Int) = listener.getDate(year, month, 1)
    })

    /**
     * Both strings must parse as integers, or toInt throws NumberFormatException; a month of "03"
     * selects 3.
     */
    fun setSelectedDate(year: String, month: String) {
        yearPicker.value = year.toInt()
        monthPicker.value = month.toInt()
    }
}
