/*
 * Tests the today-in-history tab and the mortgage calculator tab. History events are seeded on the
 * test server under a month-day key and re-read after a pull refresh. Mortgage pages are filled
 * in, submitted and judged by the texts the result activity shows, with amounts entered in units
 * of ten thousand yuan.
 */
package com.ly.account.efficient

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.account.efficient.ui.MainActivityGX
import com.ly.account.efficient.ui.mortage.MortgageFragment
import com.ly.account.efficient.ui.mortage.MortgageResultActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class TodayMortgageTest : AppTest() {
    @Test
    fun todayInHistoryShowsTheDaysEventsAndRefreshes() {
        val today = LocalDate.now()
        // Month and day carry no zero padding, e.g. "3-5" for March 5.
        val key = "${today.monthValue}-${today.dayOfMonth}"
        synchronized(server) { server.history[key] = mutableListOf(1900 to "事件甲") }
        val main = startMain()
        click(main, R.id.ll_three)
        assertEquals("${today.monthValue}月${today.dayOfMonth}日", main.findViewById<TextView>(R.id.tv_today_history_date).text)
        val list = main.findViewById<RecyclerView>(R.id.tv_today_history_recycler)
        waitUntil("events") { list.adapter!!.itemCount == 1 }
        assertEquals("1900年", item(list, 0).findViewById<TextView>(R.id.tv_year).text)
        synchronized(server) { server.history[key] = mutableListOf(1900 to "事件甲", 1950 to "事件乙") }
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.yc1)
        // The server data changed after the first load, so a refresh is started whenever the
        // layout is idle, until two events show.
        waitUntil("refreshed") { if (refresh.state == RefreshState.None) refresh.autoRefresh(); list.adapter!!.itemCount == 2 }
        assertEquals("事件乙", item(list, 1).findViewById<TextView>(R.id.tv_history_title).text)
    }

    private fun tab(main: MainActivityGX, index: Int): View {
        click(main, R.id.ll_four)
        // Pages by index: 0 is the business loan, 1 the fund loan and 2 the combination.
        return (main.supportFragmentManager.fragments.first { it is MortgageFragment } as MortgageFragment).mViews[index]
    }

    private fun fill(page: View, vararg values: Pair<Int, String>) =
        values.forEach { (id, text) -> page.findViewById<EditText>(id).setText(text) }

    private fun result(main: MainActivityGX): List<String> {
        val result = next<MortgageResultActivity>(main)
        return listOf(R.id.tv_monthly, R.id.tv_decrease, R.id.tv_total_interest, R.id.tv_total_repayment)
            .map { result.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
    }

    @Test
    fun businessLoanBothMethodsAndValidation() {
        val main = startMain()
        val page = tab(main, 0)
        fill(page, R.id.et_mor_rate to "4.9", R.id.et_mor_time to "30")
        click(page, R.id.bt_start_1)
        assertEquals("请输入贷款金额！", toast())
        fill(page, R.id.et_mor_amount to "10000")
        click(page, R.id.bt_start_1)
        // Amounts are in ten thousand yuan, so 10000 exceeds the 9999 limit and nothing starts.
        assertEquals("贷款金额最高为9999w元！", toast())
        assertNull(shadowOf(main).nextStartedActivity)
        fill(page, R.id.et_mor_amount to "100")
        click(page, R.id.bt_start_1)
        // 100 stands for 1,000,000 yuan at 4.9% / 12 a month over 360 months; the annuity payment
        // is 5307.27, and 360 of them total 1910616.19.
        assertEquals(listOf("每月月供：5307.27元", "支付利息：910616.19元", "还款总额：1910616.19元"), result(main))
        page.findViewById<RadioGroup>(R.id.rb_way).check(R.id.rb_equal_principal)
        click(page, R.id.bt_start_1)
        // Equal principal repays 1,000,000 / 360 = 2777.78 monthly. The first month adds 1,000,000
        // × 0.049 / 12 = 4083.33 interest, giving 6861.11, and interest then falls by 2777.78 ×
        // 0.049 / 12 = 11.34 a month.
        assertEquals(listOf("首月月供：6861.11元", "每月递减：11.34元", "支付利息：737041.67元", "还款总额：1737041.67元"), result(main))
    }

    @Test
    fun fundAndCombinationLoans() {
        val main = startMain()
        val fund = tab(main, 1)
        fill(fund, R.id.et_mor_provident_fund_amount to "120", R.id.et_mor_provident_fund_rate to "3.25", R.id.et_mor_provident_fund_time to "20")
        click(fund, R.id.bt_start_2)
        assertEquals("公积金贷款金额最高为100w元！", toast())
        fill(fund, R.id.et_mor_provident_fund_amount to "50")
        click(fund, R.id.bt_start_2)
        // 500,000 yuan at 3.25% over 240 months pays 2835.98 a month.
        assertEquals("每月月供：2835.98元", result(main)[0])
        val both = tab(main, 2)
        fill(both, R.id.et_mor_bus_amount to "100", R.id.et_mor_bus_rate to "4.9", R.id.et_mor_fund_amount to "50",
            R.id.et_mor_fund_rate to "3.25", R.id.et_mor_com_time to "30")
        click(both, R.id.bt_start_3)
        // The combination pays the business and fund annuities over the same 360 months together.
        assertEquals("每月月供：7483.30元", result(main)[0])
    }

    private fun click(page: View, id: Int) {
        page.findViewById<View>(id).performClick()
        idle()
    }
}
