package com.ly.account.efficient.ui.mortage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseActivity

class MortgageResultActivity : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_plain

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    companion object {
        fun actionStart(activity: Activity, mortgage: Mortgage) {
            activity.startActivity(Intent(activity, MortgageResultActivity::class.java).putExtra("mortgage", mortgage))
        }
    }
}
