/*
 * Handles a click on the date control by opening a reusable time dialog held on the activity. The
 * selected year, month and day update both the visible date text and the activity's billDate
 * string.
 */
package com.ly.account.efficient.ui.home.bill

import android.widget.TextView
import app.account.dialog.SelectTimeDialog
import com.ly.account.efficient.R
import com.ly.account.efficient.util.RxUtils

class DateClickListener(private val activity: NewAppendBillActivityGX) : RxUtils.OnEvent {
    override fun onEventClick() {
        // The dialog is built only once and then reused on later clicks.
        if (activity.mSelectTimeDialog == null) activity.mSelectTimeDialog =
            SelectTimeDialog(activity, true, true)
        activity.mSelectTimeDialog!!.setOnDateSelectedListener(object :
            SelectTimeDialog.OnDateSelectedListener {
            override fun getYear(year: Int, month: Int, day: Int) {
                // Month and day are zero-padded to two digits
                activity.findViewById<TextView>(R.id.tv_time).text =
                    (year.toString() + "年" + (if (month < 10) "0$month" else month)
                            + "月" + (if (day < 10) "0$day" else day) + "日")
                // Stored separately from the display text with dashes; for example, month 3 and
                // day 7 give "03" and "07", so billDate ends in "-03-07".
                activity.billDate =
                    (year.toString() + "-" + (if (month < 10) "0$month" else month)
                            + "-" + (if (day < 10) "0$day" else day))
            }
        })
        activity.mSelectTimeDialog!!.show()
    }
}
