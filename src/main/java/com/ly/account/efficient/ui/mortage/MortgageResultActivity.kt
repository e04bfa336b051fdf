/*
 * Shows the result of a mortgage calculation. initView reads the Mortgage extra and keeps each
 * part that has both an amount and a rate. Each part is computed with repayment in yuan, and the
 * parts are summed with Repayment.plus. For 等额本金, the page labels the payment as the first month's
 * and also shows the monthly decrease.
 */
package com.ly.account.efficient.ui.mortage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseActivity
import kotlin.math.pow

/**
 * 房贷计算结果: the repayment of the loan or loans given (a combination adds its two parts).
 */
class MortgageResultActivity : GXBaseActivity() {
    /** In 元: the first month's payment, its monthly decrease (0 for 等额本息), interest and repayment. */
    class Repayment(val monthly: Double, val decrease: Double, val interest: Double, val total: Double) {
        /**
         * Adding field by field gives the figures of a combined loan; the decreases add up too,
         * since each part drops by a fixed amount every month.
         */
        operator fun plus(o: Repayment) = Repayment(monthly + o.monthly, decrease + o.decrease, interest + o.interest, total + o.total)
    }

    override fun setLayoutId(): Int = R.layout.activity_mortgage_result

    override fun initView(savedInstanceState: Bundle?) {
        val mortgage = intent.getSerializableExtra("mortgage") as Mortgage
        // A 30-year loan gives 360 months.
        val months = mortgage.years.toInt() * 12
        // A part with an amount but no rate is dropped, and with both parts kept their results are
        // summed.
        val parts = listOf(mortgage.businessAmount to mortgage.businessRate, mortgage.fundAmount to mortgage.fundRate)
            .filter { it.first != null && it.second != null }
        // loan stays in 万元 and is multiplied by 10000 only for display.
        val loan = parts.sumOf { it.first!!.toDouble() }
        val result = parts.map { repayment(mortgage.way, it.first!!.toDouble() * 10000, it.second!!.toDouble(), months) }
            .reduce { a, b -> a + b }
        val principal = mortgage.way == "等额本金"
        findViewById<TextView>(R.id.tv_way).text = mortgage.way
        findViewById<TextView>(R.id.tv_total_loan).text = "贷款总额：${money(loan * 10000)}元"
        findViewById<TextView>(R.id.tv_months).text = "还款月数：${months}月"
        findViewById<TextView>(R.id.tv_monthly).text = (if (principal) "首月月供：" else "每月月供：") + money(result.monthly) + "元"
        findViewById<TextView>(R.id.tv_decrease).text = "每月递减：${money(result.decrease)}元"
        findViewById<TextView>(R.id.tv_decrease).visibility = if (principal) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_total_interest).text = "支付利息：${money(result.interest)}元"
        findViewById<TextView>(R.id.tv_total_repayment).text = "还款总额：${money(result.total)}元"
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Amounts are shown with two decimals.
     */
    private fun money(value: Double) = String.format("%.2f", value)

    companion object {
        // The Mortgage goes in as a Serializable under "mortgage", the key initView casts back.
        fun actionStart(activity: Activity, mortgage: Mortgage) {
            activity.startActivity(Intent(activity, MortgageResultActivity::class.java).putExtra("mortgage", mortgage))
        }

        /** One loan of amount 元 at a yearly rate in percent over the months. */
        fun repayment(way: String, amount: Double, yearRate: Double, months: Int): Repayment {
            // Monthly rate: a yearly 12% gives r = 0.01.
            val r = yearRate / 100 / 12
            if (way == "等额本金") {
                // 等额本金 repays the same principal each month, and interest is charged on what is
                // left. For 120000 over 12 months at r = 0.01, perMonth is 10000 and the first
                // payment is 10000 + 1200 = 11200. Each later payment is 100 lower, interest is
                // 120000 × 0.01 × 13 / 2 = 7800, and the total is 127800.
                val perMonth = amount / months
                val interest = amount * r * (months + 1) / 2
                return Repayment(perMonth + amount * r, perMonth * r, interest, amount + interest)
            }
            // The equal-payment formula; at a zero rate it would divide 0 by 0, so the amount is
            // split evenly instead. For 120000 over 12 months at r = 0.01, the monthly payment is
            // about 10661.85, the total about 127942.2 and the interest about 7942.2.
            val monthly = if (r == 0.0) amount / months else amount * r * (1 + r).pow(months) / ((1 + r).pow(months) - 1)
            return Repayment(monthly, 0.0, monthly * months - amount, monthly * months)
        }
    }
}
