package com.ly.account.efficient.ui.mine

import android.os.Bundle
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseActivity

class RRPasswordActivityGX : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_plain

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }
}
