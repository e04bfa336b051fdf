/*
 * Deletes the user's account. Confirming sends the stored token to postLogoutAccount inside a
 * main-thread coroutine. Only a 200 reply clears the local session, sets result code 1000 and
 * closes the screen. A login error leads to logout, other codes show the server message, and
 * exceptions show their string.
 */
package com.ly.account.efficient.ui.mine

import android.os.Bundle
import android.widget.ImageView
import app.theme.UserManager
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.MmkvUtil
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.SPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 注销账号: says what deleting the account removes; confirming deletes it and returns result 1000.
 */
class RRLogoutAccount1ActivityGX : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_logout_account

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById(R.id.tv_confirm)) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // The token is read from SPUtils under "token", the key the phone login screen
                    // writes.
                    val result = GXRetrofitClient(NEW_URL).service.postLogoutAccount(SPUtils.getInstance().getString("token"))
                    if (result.code == 200) {
                        // The phone, token and current user are cleared only after the server
                        // confirms, so a failed request leaves the session in place.
                        MmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().userBean = null
                        showToast("账号已注销")
                        // The caller must look for 1000, not RESULT_OK, to see that the account is
                        // gone.
                        setResult(1000)
                        finish()
                    } else if (isLoginRequiredError(result.code, result.message)) {
                        logout(this@RRLogoutAccount1ActivityGX)
                    } else {
                        showToast(result.message)
                    }
                } catch (e: Exception) {
                    showToast(e.toString())
                }
            }
        }
    }
}
