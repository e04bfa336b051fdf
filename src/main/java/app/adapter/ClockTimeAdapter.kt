/*
 * Shows each GXClockBean's time string in the tv_clock text of an item_clock row, with one row per
 * list item.
 */
package app.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXClockBean

class ClockTimeAdapter : BaseQuickAdapter<GXClockBean, BaseViewHolder>(R.layout.item_clock) {
    override fun convert(holder: BaseViewHolder, item: GXClockBean) {
        holder.getView<TextView>(R.id.tv_clock).text = item.time
    }
}
