/*
 * Shows the title extra above a WebView that loads the url extra; the back icon closes the screen.
 */
package com.ly.account.efficient.ui.wb

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseActivity

/**
 * A web page under its title.
 */
class RRWebActivityGX : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        val web = findViewById<WebView>(R.id.web_view)
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        web.webViewClient = WebViewClient()
        web.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
