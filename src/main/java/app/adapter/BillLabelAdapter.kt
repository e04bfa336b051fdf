/*
 * Binds each GXBillLabelBean to an item_bill_label cell. It first sizes the cell's LinearLayout to
 * a quarter of the screen width, then sets the bean's icon resource and name.
 */
package app.adapter

import android.content.Context
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXBillLabelBean

class BillLabelAdapter(val mcontext: Context) :
    BaseQuickAdapter<GXBillLabelBean, BaseViewHolder>(R.layout.item_bill_label) {

    override fun convert(holder: BaseViewHolder, item: GXBillLabelBean) {
        val llBillLabel = holder.getView<LinearLayout>(R.id.ll_bill_label)
        val params = llBillLabel.layoutParams
        val metrics = mcontext.resources.displayMetrics
        // Integer division, so a 1080-pixel-wide screen gives 270-pixel cells and four cells fill
        // one row.
        params.width = metrics.widthPixels / 4
        llBillLabel.layoutParams = params

        // 账单图标
        holder.setImageResource(R.id.iv_bill_icon, item.billIcon)
        // 账单名称
        holder.setText(R.id.tv_bill_name, item.billName)
    }
}
