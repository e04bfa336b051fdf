// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not on Maven Central).
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnTimeSelectListener {
    fun onTimeSelect(date: Date?, v: View?)
}
