/*
 * Shows each LabelBean's text in an item_label row and tints its background from six colour
 * resources.
 */
package app.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.LabelBean

// 创建一个适配器
class ColorLabelAdapter(val mcontext: Context) :
    BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.item_label) {
    /**
     * Holds colour resource ids, not colour values; convert resolves them through
     * mcontext.resources.
     */
    val color: MutableList<Int> = ArrayList()

    init {
        color.add(R.color.label1)
        color.add(R.color.label2)
        color.add(R.color.label3)
        color.add(R.color.label4)
        color.add(R.color.label5)
        color.add(R.color.label6)
    }

    /**
     * Position 7 gives 7 % 6 = 1, so that row uses label2.
     */
    override fun convert(holder: BaseViewHolder, item: LabelBean) {
        holder.setText(R.id.tv_labelname, item.labelContent)
        // The colour comes from the holder's adapter position in a six-entry list, starting again
        // after the sixth.
        holder.setBackgroundColor(R.id.tv_labelname, mcontext.resources.getColor(color.get(holder.adapterPosition % color.size)))
    }
}
