package com.ly.account.efficient.ui.statistics

import android.widget.PopupWindow
import app.account.dialog.DateRangeDialog
import app.account.dialog.SelectTimeDialog
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseFragment

/**
 * 统计
 */
class StatisticsFragmentGX : GXBaseFragment() {
    /** 0 custom range, 1 year, 2 month. */
    var statisticsMode = 2
    var mSelectCustomTimeDialog: DateRangeDialog? = null
    var mSelectTimeDialog: SelectTimeDialog? = null
    var startTime: String? = null
    var endTime: String? = null
    var year = 0
    var monthly = 0
    var popupWindow: PopupWindow? = null

    override fun setLayoutResId(): Int = R.layout.fragment_statistics

    override fun initView() {
    }

    override fun initData() {
    }

    fun requestOutData() {
    }

    fun dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
}
