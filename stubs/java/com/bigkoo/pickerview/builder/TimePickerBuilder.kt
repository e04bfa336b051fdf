// Stand-in for Android-PickerView's TimePickerBuilder: only the year wheel and its range, title,
// button texts and outside-cancel are kept; the styling calls are accepted and ignored.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var title: String? = null
    private var submit: String? = null
    private var cancel: String? = null
    private var date: Calendar = Calendar.getInstance()
    private var start: Calendar? = null
    private var end: Calendar? = null
    private var outSideCancelable = true

    /**
     * A setType array that turns on month or day still yields a year-only picker, unlike the
     * library, whose wheels follow this array.
     */
    fun setType(type: BooleanArray) = this
    fun setCancelText(text: String) = apply { cancel = text }
    fun setSubmitText(text: String) = apply { submit = text }
    fun setSubCalSize(size: Int) = this
    fun setContentTextSize(size: Int) = this
    fun setTitleSize(size: Int) = this
    fun setTitleText(text: String) = apply { title = text }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun isCyclic(cyclic: Boolean) = this
    fun setTitleColor(color: Int) = this
    fun setSubmitColor(color: Int) = this
    fun setCancelColor(color: Int) = this
    fun setTitleBgColor(color: Int) = this
    fun setBgColor(color: Int) = this
    fun setDate(date: Calendar) = apply { this.date = date }
    fun setRangDate(start: Calendar, end: Calendar) = apply { this.start = start; this.end = end }
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) = this
    fun isDialog(dialog: Boolean) = this
    fun isCenterLabel(center: Boolean) = this

    fun build() = TimePickerView(
        context, listener, title, submit, cancel,
        start?.get(Calendar.YEAR) ?: 1900, end?.get(Calendar.YEAR) ?: 2100, date.get(Calendar.YEAR),
        outSideCancelable
    )
}
