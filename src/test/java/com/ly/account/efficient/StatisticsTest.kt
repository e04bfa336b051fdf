/*
 * Tests the statistics tab against bills seeded on the test server. It covers per-type and per-tag
 * rankings for a month, the chart's tap popup, an empty year and a custom income range with its
 * date check. Lists are read as joined row texts, and wheel pickers are turned so that their
 * change listeners fire.
 */
package com.ly.account.efficient

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.dialog.DateRangeDialog
import app.account.dialog.SelectTimeDialog
import com.github.mikephil.charting.charts.LineChart
import com.ly.account.efficient.ui.statistics.StatisticsFragmentGX
import com.shawnlin.numberpicker.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class StatisticsTest : AppTest() {
    /**
     * Each row becomes "name percent amount" from its three text views; a list without an adapter
     * gives no rows.
     */
    private fun rows(list: RecyclerView) = (0 until (list.adapter?.itemCount ?: 0)).map { i ->
        val row = item(list, i)
        listOf(R.id.tv_type_name, R.id.tv_type_percent, R.id.tv_type_amount).joinToString(" ") { row.findViewById<TextView>(it).text }
    }

    /** Turns the wheel to the value as a user's scroll does, telling its listener. */
    private fun turn(picker: NumberPicker, value: Int) {
        // setValueInternal is private; its true notify flag fires the change listener, which
        // setting value directly does not.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker, value, true)
    }

    @Test
    fun monthYearAndRangeStatisticsWithChartPopup() {
        loginOnServer("13700000001")
        serverBill("13700000001", bill("01", "餐饮", "30", tag = "聚餐"))
        serverBill("13700000001", bill("02", "餐饮", "10"))
        serverBill("13700000001", bill("02", "交通", "60", tag = "出差"))
        serverBill("13700000001", bill("02", "工资", "999", type = 1))
        (1..7).forEach { serverBill("13700000001", bill("03", "奖金", "1", type = 1, tag = "奖金$it")) }
        val main = startMain()
        click(main, R.id.ll_two)
        val view = main.supportFragmentManager.fragments.first { it is StatisticsFragmentGX }.requireView()
        val types = view.findViewById<RecyclerView>(R.id.rv_type)
        waitUntil("statistics") { rows(types).size == 2 }
        // Expenses are 30 + 10 for 餐饮 and 60 for 交通, 100 in all, giving 40.00% and 60.00%; income
        // bills are excluded.
        assertEquals(listOf("餐饮 40.00% 40.00", "交通 60.00% 60.00"), rows(types))
        // Tag shares use the whole expense total: 聚餐 30 of 100 is 30.00%, and the untagged 10 gets
        // no row.
        assertEquals(listOf("聚餐 30.00% 30.00", "出差 60.00% 60.00"), rows(view.findViewById(R.id.rv_tag)))
        assertEquals("总支出：100.00", view.findViewById<TextView>(R.id.tv_total).text)

        val chart = view.findViewById<LineChart>(R.id.line_chart)
        // The chart is measured and laid out by hand so that its size is known. With the stub's
        // even spacing and no padding, two entries would sit at x 250 and 750, so a tap at 700
        // picks the second: day 02, with 10 + 60 = 70.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 1000, 400)
        val now = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 700f, 100f, 0))
        val fragment = main.supportFragmentManager.fragments.first { it is StatisticsFragmentGX } as StatisticsFragmentGX
        waitUntil("popup") { fragment.popupWindow!!.isShowing }
        val popup = fragment.popupWindow!!.contentView
        assertEquals("$month-02", popup.findViewById<TextView>(R.id.tv_time).text)
        assertEquals("70.00", popup.findViewById<TextView>(R.id.tv_amount).text)
        waitUntil("popup closed") { !fragment.popupWindow!!.isShowing }

        click(main, R.id.tv_mode_year)
        click(main, R.id.tv_time)
        val yearDialog = ShadowDialog.getLatestDialog() as SelectTimeDialog
        assertEquals(View.GONE, yearDialog.monthPicker.visibility)
        yearDialog.yearPicker.value = 2001
        yearDialog.confirmButton.performClick()
        // No bills fall in 2001, so the type list empties.
        waitUntil("empty year") { rows(types).isEmpty() }
        assertEquals("2001年", view.findViewById<TextView>(R.id.tv_time).text)

        click(main, R.id.tv_type_income)
        click(main, R.id.tv_mode_custom)
        click(main, R.id.tv_time)
        val range = ShadowDialog.getLatestDialog() as DateRangeDialog
        range.findViewById<View>(R.id.tv_end_time).performClick()
        val yearPicker = range.findViewById<NumberPicker>(R.id.year)
        // An end year below the start year makes confirm refuse with a toast.
        turn(yearPicker, yearPicker.value - 1)
        range.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("结束时间应大于开始时间", toast())
        range.cancel()
        click(main, R.id.tv_time)
        range.findViewById<View>(R.id.tv_confirm).performClick()
        // After cancel and reopen, confirm succeeds, so the invalid end was not kept.
        assertFalse("the range shown is confirmed, not the one left unconfirmed", range.isShowing)
        click(main, R.id.tv_time)
        turn(yearPicker, yearPicker.value + 1)
        turn(range.findViewById(R.id.day), range.findViewById<NumberPicker>(R.id.day).maxValue)
        range.findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(range.isShowing)
        // Income in the range is 999 + 7 × 1 = 1006, so 工资 takes 999 / 1006 = 99.30%; each 奖金 bill
        // has its own tag, giving seven tag rows.
        waitUntil("income of the range") { rows(types).firstOrNull() == "工资 99.30% 999.00" }
        assertEquals(7, rows(view.findViewById(R.id.rv_tag)).size)
        assertEquals("${fragment.startTime}-${fragment.endTime}", view.findViewById<TextView>(R.id.tv_time).text)
    }
}
