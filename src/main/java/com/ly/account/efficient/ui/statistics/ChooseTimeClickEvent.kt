/*
 * Opens a time picker for the statistics screen and feeds the chosen period back into the
 * fragment. Mode 0 uses a date-range dialog, and every other mode uses a year or year-month
 * dialog. Each dialog is built once, cached on the fragment and reused. The selection listener is
 * reassigned on each click. On selection it writes the period into fragment fields, shows it in
 * tv_time and calls requestOutData.
 */
package com.ly.account.efficient.ui.statistics

import android.widget.TextView
import app.account.dialog.DateRangeDialog
import app.account.dialog.SelectTimeDialog
import com.ly.account.efficient.R
import com.ly.account.efficient.util.RxUtils

class ChooseTimeClickEvent(private val fragment: StatisticsFragmentGX) : RxUtils.OnEvent {
    override fun onEventClick() {
        when (fragment.statisticsMode) {
            0 -> {
                // Lazy creation keeps one dialog instance, and its state, across clicks.
                if (fragment.mSelectCustomTimeDialog == null) {
                    val activity = fragment.requireActivity()
                    fragment.mSelectCustomTimeDialog = DateRangeDialog(activity)
                }
                fragment.mSelectCustomTimeDialog!!.setDateListener(object : DateRangeDialog.OnDateSelectedListener {
                    override fun getYear(mstartTime: String, mendTime: String) {
                        fragment.startTime = mstartTime
                        fragment.endTime = mendTime

                        // Requires the fragment's view to exist; the label joins both ends with a
                        // hyphen.
                        fragment.view!!.findViewById<TextView>(R.id.tv_time).text =
                            fragment.startTime + "-" + fragment.endTime

                        fragment.requestOutData()
                    }
                })
                fragment.mSelectCustomTimeDialog!!.show()
                // Runs after show, and startTime and endTime must already be non-null or this
                // throws.
                fragment.mSelectCustomTimeDialog!!.setTimeRange(fragment.startTime!!, fragment.endTime!!)
            }

            else -> {
                if (fragment.mSelectTimeDialog == null) {
                    val activity = fragment.requireActivity()
                    // This flag is read only when the dialog is first built, so it reflects the
                    // mode at that moment.
                    val init = when (fragment.statisticsMode) {
                        2 -> true
                        else -> false
                    }
                    fragment.mSelectTimeDialog = SelectTimeDialog(activity, init, false)
                }
                fragment.mSelectTimeDialog!!.setOnDateSelectedListener(object : SelectTimeDialog.OnDateSelectedListener {
                    override fun getYear(year: Int, month: Int, day: Int) {
                        fragment.year = year
                        fragment.monthly = month

                        // Mode 2 labels as year年month月; every other mode shows only year年.
                        when (fragment.statisticsMode) {
                            2 -> {
                                fragment.view!!.findViewById<TextView>(R.id.tv_time).text =
                                    fragment.year.toString() + "年" + fragment.monthly + "月"
                            }
                            else -> {
                                fragment.view!!.findViewById<TextView>(R.id.tv_time).text =
                                    fragment.year.toString() + "年"
                            }
                        }
                        fragment.requestOutData()
                    }
                })
                fragment.mSelectTimeDialog!!.show()
                // Reapplied on every click, so month selection follows the current mode even when
                // the cached dialog was built under another mode.
                fragment.mSelectTimeDialog!!.setMonthEnabled(
                    when (fragment.statisticsMode) {
                        2 -> true
                        else -> false
                    }
                )
            }
        }
    }
}
