package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXBillChartBean

class TagStatisticsAdapter(amout: String) :
    BaseQuickAdapter<GXBillChartBean.TagStatisticsList, BaseViewHolder>(R.layout.item_tag_statistics) {

    /**
     * Row backgrounds are picked by row position. Row 0 gets chart3, row 1 gets chart1, and so on
     * in this order, starting again after the sixth.
     */
    var colors = mutableListOf<Int>()

    init {
        colors.add(R.drawable.chart3)
        colors.add(R.drawable.chart1)
        colors.add(R.drawable.color_plan_detail_percent)
        colors.add(R.drawable.color_plan_detail_progres)
        colors.add(R.drawable.color_plan_detail_yet_percent)
        colors.add(R.drawable.chart2)
    }

    override fun convert(holder: BaseViewHolder, item: GXBillChartBean.TagStatisticsList) {
        holder.setText(R.id.tv_type_name, item.tagName)
            .setText(R.id.tv_type_amount, item.totalAmount.toString())

        // A share that rounds to zero is still shown as the smallest visible percentage
        if (item.percentage.equals("0.00%")) {
            holder.setText(R.id.tv_type_percent, "0.01%")
        } else {
            holder.setText(R.id.tv_type_percent, item.percentage.toString())
        }

        // The colour follows the row position, not the tag, so a tag's colour changes if the list
        // order changes.
        holder.setBackgroundResource(R.id.iv_type_color, colors.get(holder.adapterPosition % colors.size))
    }

    fun setAmount(mamout: String) {

    }
}
