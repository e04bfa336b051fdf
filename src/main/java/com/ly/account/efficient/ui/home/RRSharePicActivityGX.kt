/*
 * Shows one bill passed in through intent extras and lets the user share it as plain text.
 * initView copies the date, name, type and amount extras into four text views, and initData wires
 * the back and share buttons. Sharing reads the text back from those same views, so the shared
 * message always matches what is on screen.
 */
package com.ly.account.efficient.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.RxUtils

/**
 * 分享账单: shows the bill and shares it through the system share sheet.
 */
class RRSharePicActivityGX : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_share_pic

    override fun initView(savedInstanceState: Bundle?) {
        val type = intent.getStringExtra("billTypeName") ?: ""
        // Only the type 支出 gets a leading minus, so amount 12.50 of type 支出 shows as -12.50, while
        // any other type shows it unsigned.
        val amount = (if (type == "支出") "-" else "") + intent.getStringExtra("billAmount")
        findViewById<TextView>(R.id.tv_share_date).text = intent.getStringExtra("billDate")
        findViewById<TextView>(R.id.tv_share_name).text = intent.getStringExtra("billName")
        findViewById<TextView>(R.id.tv_share_type).text = type
        findViewById<TextView>(R.id.tv_share_amount).text = amount
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById(R.id.tv_share)) {
            // The four displayed texts are joined with single spaces in the order date, name,
            // type, amount, for example "date name 支出 -12.50".
            val text = listOf(R.id.tv_share_date, R.id.tv_share_name, R.id.tv_share_type, R.id.tv_share_amount)
                .joinToString(" ") { findViewById<TextView>(it).text }
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(send, "分享账单"))
        }
    }
}
