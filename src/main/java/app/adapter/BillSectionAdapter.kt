/*
 * Renders a sectioned bill list from RRHomeSection items. Header items use item_time and show a
 * day's date, weekday, and its income and expenditure totals when they are nonzero. Body items use
 * item_bill and show one account-book entry with its name, optional tag, signed amount, icon and
 * swipe layout. Clicks on the delete button and on the row layout are registered as child clicks
 * for the host to handle. A ViewBinderHelper keeps each entry's swipe state across view recycling.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXHomeBillBean
import com.ly.account.efficient.ui.home.RRHomeSection
import com.ly.account.efficient.util.BillUtils

// 创建一个适配器
class BillSectionAdapter(val mcontext: Context, data: MutableList<RRHomeSection>) : BaseSectionQuickAdapter<RRHomeSection, BaseViewHolder>(R.layout.item_time, R.layout.item_bill, data) {

    /**
     * Tracks the open or closed swipe state, keyed by the string form of each entry's id.
     */
    val viewBinder: ViewBinderHelper

    init {
        addChildClickViewIds(R.id.btn_delete)
        addChildClickViewIds(R.id.item_bill_layout)
        // 侧滑栏的逻辑控制
        viewBinder  = ViewBinderHelper()
        // Opening one row closes any other open row.
        viewBinder.setOpenOnlyOne(true)
    }

    override fun convert(holder: BaseViewHolder, item: RRHomeSection) {
        // Body items must carry a userAccountBook, because the !! on the amount check throws when
        // it is null.
        val userAccountBook: GXHomeBillBean.DailyBillDetail.UserAccountBook? = item.userAccountBook

        // 账单名（账单种类）
        val tv_bill: TextView = holder.getView<TextView>(R.id.tv_bill)
        tv_bill.setText(userAccountBook?.billName)
        // 标签名
        val tv_label: TextView = holder.getView<TextView>(R.id.tv_label)
        val tv_Labelname: TextView = holder.getView<TextView>(R.id.tv_labelname)
        // Both views are hidden first because a recycled holder may still show a previous item's
        // tag; tv_labelname stays hidden here.
        tv_label.setVisibility(View.GONE)
        tv_Labelname.setVisibility(View.GONE)
        val tagName: String? = userAccountBook?.tagName
        // A null or empty tag leaves the label hidden.
        if (!tagName.isNullOrEmpty()) {
            tv_label.setVisibility(View.VISIBLE)
            tv_label.setText(userAccountBook?.tagName)
        }
        // 账单金额
        val tv_money: TextView = holder.getView<TextView>(R.id.tv_money)
        // Only the type name 支出 gets a minus prefix, so an expense of 12.5 shows as -12.5 and any
        // other type shows the bare amount.
        if (userAccountBook!!.billTypeName == "支出"){
            tv_money.setText("-" + java.math.BigDecimal(userAccountBook.billAmount.toString()))
        }else{
            tv_money.setText(java.math.BigDecimal(userAccountBook.billAmount.toString()).toString())
        }

        //需要设置标签头像
        val iv_head: ImageView = holder.getView<ImageView>(R.id.iv_head)

        // 使用框架自带的图片显示
        Glide.with(context)
            .load(BillUtils.getLabelIcon(userAccountBook.billName))
            .into(iv_head)

        // 显示账单明细之间的底色分割
        if (holder.adapterPosition == data.size - 1) {
            // 最后一条有分割线
            holder.setBackgroundResource(R.id.item_bill_layout, R.drawable.item_border)
        } else {
            // The branch compares the holder position with the last index of data, which counts
            // headers too. With 10 items, positions 0 to 8 get the flat app_bg colour and position
            // 9 gets the bordered drawable.
            holder.setBackgroundColor(
                R.id.item_bill_layout,
                mcontext.resources.getColor(R.color.app_bg)
            )
        }

        // 添加账目布局的点击事件
        addChildClickViewIds(R.id.item_bill_layout)

        val swipeRevealLayout: SwipeRevealLayout = holder.getView<SwipeRevealLayout>(R.id.swipe_layout)
        swipeRevealLayout.setLayoutParams(swipeRevealLayout.getLayoutParams().apply {
            // Stretches the swipe layout to the full screen width in pixels, whatever the parent's
            // width.
            width = mcontext.getResources().getDisplayMetrics().widthPixels
        })

        // Binding by entry id lets the swipe state follow the data rather than the recycled view.
        viewBinder.bind(swipeRevealLayout, userAccountBook.id.toString())

        // 不锁定侧滑
        swipeRevealLayout.setLockDrag(false)
    }

    /**
     * Header items read dailyBillDetail instead of userAccountBook.
     */
    override fun convertHeader(helper: BaseViewHolder, item: RRHomeSection) {
        // 给标题赋值
        val dailyBillDetail: GXHomeBillBean.DailyBillDetail? = item.dailyBillDetail

        // 账单日期
        val tvDate: TextView = helper.getView<TextView>(R.id.tv_date)
        tvDate.setText(dailyBillDetail?.billDate)
        val tvWeek: TextView = helper.getView<TextView>(R.id.tv_week)
        tvWeek.setText(dailyBillDetail?.weekFlag)
        // Only the string forms 0, 0.0 and 0.00 count as zero and hide the income view.
        val tv_income: TextView = helper.getView<TextView>(R.id.tv_income)
        // 只有当收入不为0时才显示，否则隐藏
        if (dailyBillDetail?.incomeAmount.toString() != "0.00" && dailyBillDetail?.incomeAmount.toString() != "0" && dailyBillDetail?.incomeAmount.toString() != "0.0") {
            // The total is shown only when the day has at least one entry; when the list is null
            // or empty, the view's visibility is not changed.
            if (dailyBillDetail!!.userAccountBooks != null && dailyBillDetail.userAccountBooks!!.size > 0) {
                tv_income.setVisibility(View.VISIBLE)
                // 收入
                tv_income.setText("收入：" + dailyBillDetail.incomeAmount)
            }
        } else {
            tv_income.setVisibility(View.GONE)
        }

        // Expenditure follows the same zero-string test and entry check as income.
        val tv_spending: TextView = helper.getView<TextView>(R.id.tv_spending)
        // 只有当支出不为0时才显示，否则隐藏
        if (dailyBillDetail?.expenditureAmount.toString() != "0.00" && dailyBillDetail?.expenditureAmount.toString() != "0" && dailyBillDetail?.expenditureAmount.toString() != "0.0") {
            if (dailyBillDetail!!.userAccountBooks != null && dailyBillDetail.userAccountBooks!!.size > 0) {
                tv_spending.setVisibility(View.VISIBLE)
                // 支出
                tv_spending.setText("支出：" + dailyBillDetail.expenditureAmount)
            }
        } else {
            tv_spending.setVisibility(View.GONE)
        }
    }
}
