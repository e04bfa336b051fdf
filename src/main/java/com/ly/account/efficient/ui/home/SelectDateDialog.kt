package com.ly.account.efficient.ui.home

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker

/**
 * Picks a year and month (the first of that month is reported).
 */
class SelectDateDialog(activity: Activity, year: String, month: String) : Dialog(activity) {
    interface OnDateSelectListener {
        fun getDate(year: Int, month: Int, day: Int)
    }

    private var listener: OnDateSelectListener? = null
    val yearPicker = NumberPicker(activity).apply { minValue = 1900; maxValue = 2100 }
    val monthPicker = NumberPicker(activity).apply { minValue = 1; maxValue = 12 }
    val confirmButton = Button(activity).apply { text = "确定" }

    init {
        setSelectedDate(year, month)
    }

    fun setOnDateSelectListener(listener: OnDateSelectListener) {
        this.listener = listener
    }

    fun setSelectedDate(year: String, month: String) {
        yearPicker.value = year.toInt()
        monthPicker.value = month.toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val pickers = LinearLayout(context)
        pickers.addView(yearPicker)
        pickers.addView(monthPicker)
        root.addView(pickers)
        root.addView(confirmButton)
        confirmButton.setOnClickListener {
            dismiss()
            listener?.getDate(yearPicker.value, monthPicker.value, 1)
        }
        setContentView(root)
    }
}
