/*
 * Lets the user pick the month shown on the home screen, using the tv_home_date label as the
 * source of the current year and month. The label is read as four year characters, one separator,
 * then the month, and that split feeds both the dialog's constructor and its preselection. On
 * selection, the calendar scrolls to the chosen date, chooseMonth and the label are rebuilt from
 * it, and the list reloads the same way as after a book-type change.
 */
package com.ly.account.efficient.ui.home

import android.widget.TextView
import com.ly.account.efficient.ui.home.SelectDateDialog
import app.theme.isLoggedIn
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.calendarview.CalendarView
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent

/**
 * 选择月份
 */
internal class ChooseMonthClickEvent(val gx: NewHomeFragmentGX) : RxUtils.OnEvent {

    override fun onEventClick() {
        // An analytics event is logged on every click, before any dialog work.
        MobclickAgent.onEvent(gx.activity, "chooseMonth")
        if (gx.mSelectDateDialog == null) {
            // Built only once, from the label's current text; substring throws if the trimmed
            // label is shorter than five characters.
            gx.mSelectDateDialog =  SelectDateDialog(gx.requireActivity(),
                gx.view!!.findViewById<TextView>(R.id.tv_home_date).text.toString().trim().substring(0, 4),
                gx.view!!.findViewById<TextView>(R.id.tv_home_date).text.toString().trim().substring(
                    5, gx.view!!.findViewById<TextView>(R.id.tv_home_date).text.toString().trim().length
                )
            )
        }
        gx.mSelectDateDialog!!.setOnDateSelectListener(object : SelectDateDialog.OnDateSelectListener {
            override fun getDate(year: Int, month: Int, day: Int) {
                gx.view!!.findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(
                    year,
                    month,
                    day
                )
                // The month is zero-padded to two digits, so month 7 gives "07" and month 11 stays
                // "11"; the day only moves the calendar and is dropped here.
                gx.chooseMonth = "$year-${if (month < 10) "0$month" else month}"
                gx.view!!.findViewById<TextView>(R.id.tv_home_date).text = gx.chooseMonth
                // When logged in but offline, only a toast is shown, although the label and
                // calendar already show the new month.
                if (isLoggedIn()) {
                    if (isInternetAvailable()) {
                        gx.showProgressDialog(R.string.gx_loading)
                        gx.isRefresh = false
                        gx.isLoadMore = false
                        gx.requestData()
                    } else showToast("网络连接失败")
                } else {
                    gx.isRefresh = false
                    gx.isLoadMore = false
                    gx.refreshLocalData()
                }
            }
        })
        gx.mSelectDateDialog!!.show()
        // Because the dialog is reused, its constructor values go stale, so the preselection is
        // reset from the current label each time it opens.
        gx.mSelectDateDialog!!.setSelectedDate(
            gx.view!!.findViewById<TextView>(R.id.tv_home_date).text.toString().trim().substring(0, 4),
            gx.view!!.findViewById<TextView>(R.id.tv_home_date).text.toString().trim().substring(
                5, gx.view!!.findViewById<TextView>(R.id.tv_home_date).text.toString().trim().length
            )
        )
    }
}
