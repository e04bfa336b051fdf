/*
 * Shows one row per month from a year bill: month label, income, expenditure and balance.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXYearBill

class YearBillAdapter : BaseQuickAdapter<GXYearBill.YearBillList, BaseViewHolder>(R.layout.item_year_bill) {
    override fun convert(holder: BaseViewHolder, item: GXYearBill.YearBillList) {
        // The month is shown as given, while the three amounts are shown through toString, without
        // extra formatting.
        holder.setText(R.id.hp_bill_month,item.month)
            .setText(R.id.hp_month_income,item.incomeAmount.toString())
            .setText(R.id.hp_month_payout,item.expenditureAmount.toString())
            .setText(R.id.hp_month_balance,item.balance.toString())
    }
}
