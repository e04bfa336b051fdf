/*
 * Shows a static page where only the back button is wired, closing the screen.
 */
package com.ly.account.efficient.ui.mine

import android.os.Bundle
import android.widget.ImageView
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseActivity

/**
 * 权限管理: what the app's permissions are for.
 */
class RRProtectActivityGX : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_protect

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
