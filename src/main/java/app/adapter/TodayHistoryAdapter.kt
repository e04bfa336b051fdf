/*
 * Shows each TodayHistory entry as a row holding its year and title.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.TodayHistory

class TodayHistoryAdapter : BaseQuickAdapter<TodayHistory, BaseViewHolder>(R.layout.item_today_history) {
    override fun convert(holder: BaseViewHolder, item: TodayHistory) {
        // The year gets the 年 suffix, so 1949 is shown as "1949年".
        holder.setText(R.id.tv_year, item.year.toString() + "年")
        holder.setText(R.id.tv_history_title, item.title)
    }
}
