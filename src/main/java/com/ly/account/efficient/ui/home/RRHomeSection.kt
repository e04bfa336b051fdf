package com.ly.account.efficient.ui.home

import com.chad.library.adapter.base.entity.SectionEntity
import com.ly.account.efficient.bean.GXHomeBillBean

/**
 * A row of the home list: a day's header, or one bill of that day.
 */
class RRHomeSection(
    override val isHeader: Boolean,
    val dailyBillDetail: GXHomeBillBean.DailyBillDetail?,
    val userAccountBook: GXHomeBillBean.DailyBillDetail.UserAccountBook? = null,
) : SectionEntity
