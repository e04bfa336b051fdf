/*
 * Sets or cancels the privacy password. The status text reflects whether a password is stored
 * under "pass". Both buttons require a four-digit entry and then call send with a server request.
 * On success, send writes the new value under "pass", which RRNumberPassActivityGX compares
 * against: the password itself after setting, and an empty string after cancelling.
 */
package com.ly.account.efficient.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXApiResult
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXCancelPasswordBean
import com.ly.account.efficient.bean.GXSetPasswordBean
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.SharedPreUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 隐私密码: sets a four-digit password asked for at launch, or cancels it with the password.
 */
class RRPasswordActivityGX : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_password

    override fun initView(savedInstanceState: Bundle?) {
        // An empty stored value means no password is set.
        val pass = SharedPreUtils.getInstance().getParam("pass", "") as String
        findViewById<TextView>(R.id.tv_status).text = if (pass.isEmpty()) "未设置隐私密码" else "已设置隐私密码"
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById(R.id.tv_set)) {
            val password = password() ?: return@doubleClick
            send("设置成功", password) { GXRetrofitClient(NEW_URL).service.setPassword(GXSetPasswordBean(password)) }
        }
        RxUtils.doubleClick(findViewById(R.id.tv_cancel)) {
            val password = password() ?: return@doubleClick
            // The typed password goes to the server for the cancel request, but locally "" is
            // stored, which this screen then reads as not set.
            send("已取消隐私密码", "") { GXRetrofitClient(NEW_URL).service.cancelPassword(GXCancelPasswordBean(password)) }
        }
    }

    private fun password(): String? {
        val password = findViewById<EditText>(R.id.et_password).text.toString().trim()
        // The input is trimmed first; "1234" passes, while "12a4" and "12345" are rejected.
        if (password.matches(Regex("\\d{4}"))) return password
        showToast("请输入4位数字密码")
        return null
    }

    /** Sends the request; on success the password kept for launch becomes pass. */
    private fun send(done: String, pass: String, request: suspend () -> GXApiResult<Any>) {
        // The local password changes only on code 200; a login error calls logout, other codes
        // show the message, and exceptions show their string.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = request()
                if (result.code == 200) {
                    SharedPreUtils.getInstance().setParam("pass", pass)
                    showToast(done)
                    finish()
                } else if (isLoginRequiredError(result.code, result.message)) {
                    logout(this@RRPasswordActivityGX)
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }
}
