/*
 * Reuses the phone login screen to bind a phone number to a WeChat login. It changes the title and
 * button text, and replaces login with a wxAuthBindMobile request carrying the wxLoginUuid extra,
 * the phone and the code. Success goes through the inherited loggedIn.
 */
package com.ly.account.efficient.ui.login

import android.widget.TextView
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXWxAuthBindMobileRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 绑定手机号: a WeChat account without a phone (wxLoginUuid) is bound to one and logged in.
 */
class RRLoginBindPhoneActivityGX : RRLoginPhoneActivityGX() {
    override fun initData() {
        // super.initData runs first, so the phone validation and button wiring of the parent stay
        // in place.
        super.initData()
        findViewById<TextView>(R.id.tv_title).text = "绑定手机号"
        findViewById<TextView>(R.id.tv_login).text = "绑定并登录"
    }

    override fun login(phone: String, code: String) {
        val body = GXWxAuthBindMobileRequest(intent.getStringExtra("wxLoginUuid"), phone, code)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // reqAppSource is sent as a separate map next to the body; code 200 passes
                // result.data to loggedIn, and any other code shows the server message.
                val result = GXRetrofitClient(NEW_URL).service.wxAuthBindMobile(mutableMapOf<String, Any>("reqAppSource" to "gxjzb"), body)
                if (result.code == 200) loggedIn(result.data) else showToast(result.message)
            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }
}
