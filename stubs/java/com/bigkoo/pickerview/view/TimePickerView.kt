// Stand-in for Android-PickerView's TimePickerView: a dialog with a year wheel within the range;
// confirm reports January 1 of the chosen year.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/**
 * Always a Dialog here, while the library's picker, without isDialog(true), is attached to the
 * activity's decor view instead.
 */
class TimePickerView(
    context: Context, listener: OnTimeSelectListener, title: String?, submit: String?, cancel: String?,
    startYear: Int, endYear: Int, year: Int, cancelable: Boolean
) : Dialog(context) {
    val yearPicker = NumberPicker(context).apply {
        minValue = startYear
        maxValue = endYear
        value = year.coerceIn(startYear, endYear)
    }
    val submitButton = Button(context).apply { text = submit ?: "确定" }

    init {
        setCanceledOnTouchOutside(cancelable)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(context).apply { text = title })
        root.addView(yearPicker)
        root.addView(Button(context).apply { text = cancel ?: "取消"; setOnClickListener { dismiss() } })
        root.addView(submitButton)
        submitButton.setOnClickListener {
            val date = Calendar.getInstance().apply { set(yearPicker.value, 0, 1) }.time
            listener.onTimeSelect(date, it)
            dismiss()
        }
        setContentView(root)
    }
}
