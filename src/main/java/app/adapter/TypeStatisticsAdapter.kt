/*
 * Fills each item_type_statistics row from a bill-type statistic: name, total amount and
 * percentage share as text. The type icon is loaded with Glide from the resource that
 * BillUtils.getLabelIcon returns for the bill name.
 */
package app.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXBillChartBean
import com.ly.account.efficient.util.BillUtils

import com.bumptech.glide.Glide

class TypeStatisticsAdapter(amout: String) :
    BaseQuickAdapter<GXBillChartBean.TypeStatisticsList, BaseViewHolder>(R.layout.item_type_statistics)  {
    override fun convert(holder: BaseViewHolder, item: GXBillChartBean.TypeStatisticsList) {
        holder.setText(R.id.tv_type_name, item.billName)
            .setText(R.id.tv_type_amount, item.totalAmount.toString())

        // A share that rounds to zero is still shown as the smallest visible percentage
        if (item.percentage.equals("0.00%")) {
            // The test is an exact string match, so only "0.00%" is replaced; "0%" would be shown
            // as it is.
            holder.setText(R.id.tv_type_percent, "0.01%")
        }else {
            holder.setText(R.id.tv_type_percent, item.percentage.toString())
        }

        var iv =  holder.getView<ImageView>(R.id.iv_type_color)
        // billName!! throws NullPointerException when the name is null; Glide loads with the
        // adapter's context.
        Glide.with(context).load(BillUtils.getLabelIcon(item.billName!!)).into(iv)
    }

    fun setAmount(mamout: String) {

    }
}
