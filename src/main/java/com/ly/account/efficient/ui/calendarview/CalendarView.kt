package com.ly.account.efficient.ui.calendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import java.util.Calendar

/**
 * A month of days under the weekday names, Monday first; the selected day is marked.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridLayout(context, attrs) {
    var curYear = 0
        private set
    var curMonth = 0
        private set
    var curDay = 0
        private set

    init {
        columnCount = 7
        val today = Calendar.getInstance()
        scrollToCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
    }

    /** Shows the month of that day (month 1 to 12) with the day selected. */
    fun scrollToCalendar(year: Int, month: Int, day: Int) {
        curYear = year
        curMonth = month
        curDay = day
        removeAllViews()
        listOf("一", "二", "三", "四", "五", "六", "日").forEach { addView(cell(it, false)) }
        val calendar = Calendar.getInstance().apply { set(year, month - 1, 1) }
        val blanks = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
        repeat(blanks) { addView(cell("", false)) }
        for (d in 1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) addView(cell(d.toString(), d == day))
    }

    private fun cell(text: String, selected: Boolean) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        isSelected = selected
        setTextColor(if (selected) Color.WHITE else Color.DKGRAY)
        if (selected) setBackgroundColor(Color.rgb(0x2E, 0x7D, 0xF6))
        layoutParams = LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f))
    }
}
