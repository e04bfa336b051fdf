/*
 * Shows each list item as an image in item_icon rows, treating the item as a drawable resource id.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R

class IconAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_icon) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items must be Numbers holding resource ids; any other item makes the cast throw
        // ClassCastException.
        val resId = (item as Number).toInt()
        setIconResource(holder, resId)
    }

    /**
     * 设置图标的
     */
    fun setIconResource(holder: BaseViewHolder, resId: Int) {
        holder.setImageResource(R.id.iv_tag_img, resId)
    }
}
