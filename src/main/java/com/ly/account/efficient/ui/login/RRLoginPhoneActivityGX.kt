/*
 * Logs in with a phone number and an SMS code. initView stores fromTag and builds an
 * RRLoginViewModel whose two LiveData results drive the screen, and initData wires the send-code
 * and login buttons. Both buttons first validate the number through phone(). login is open, so a
 * subclass can replace the request while still finishing through loggedIn. loggedIn stores the
 * session, posts two EventBus messages and closes the screen.
 */
package com.ly.account.efficient.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.remote.api.repository.JZLoginRepository
import app.repository.datasource.RemoteDataSource
import app.theme.UserManager
import app.theme.isValidPhone
import app.theme.setFromTag
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXFromLoginMsg
import com.ly.account.efficient.bean.GXUserBean
import com.ly.account.efficient.bean.GXUserBeanMsg
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.MmkvUtil
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.SPUtils
import com.ly.account.efficient.vm.RRLoginViewModel
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

/**
 * 手机号登录: a code sent by SMS logs the phone in.
 */
open class RRLoginPhoneActivityGX : GXBaseActivity() {
    /**
     * Read from the "fromTag" extra, default 0, and sent back in GXFromLoginMsg so the receiver
     * knows where the login began.
     */
    var fromTag = 0
    lateinit var vm: RRLoginViewModel

    override fun setLayoutId(): Int = R.layout.activity_login_phone

    override fun initView(savedInstanceState: Bundle?) {
        fromTag = intent.getIntExtra("fromTag", 0)
        setFromTag(fromTag)
        // A custom factory is needed because RRLoginViewModel takes a repository in its
        // constructor. vm must be built here, before initData's buttons can use it.
        vm = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                RRLoginViewModel(JZLoginRepository(RemoteDataSource())) as T
        }).get(RRLoginViewModel::class.java)
        // Any SMS result, whatever its value, changes the button text to 已发送.
        vm.smsResult.observe(this) { findViewById<TextView>(R.id.tv_get_code).text = "已发送" }
        // A null user is ignored, so only a non-null login result completes the login.
        vm.userResult.observe(this) { user -> if (user != null) loggedIn(user) }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById(R.id.tv_get_code)) {
            val phone = phone() ?: return@doubleClick
            // The phone number is sent as a text/plain request body.
            vm.getSMS(RequestBody.create(MediaType.parse("text/plain"), phone))
        }
        RxUtils.doubleClick(findViewById(R.id.tv_login)) {
            val phone = phone() ?: return@doubleClick
            val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
            if (code.isEmpty()) showToast("请输入验证码") else login(phone, code)
        }
    }

    /** The phone typed, or null with a toast when it is not a valid one. */
    fun phone(): String? {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (isValidPhone(phone)) return phone
        showToast("请输入正确的手机号")
        return null
    }

    open fun login(phone: String, code: String) {
        vm.login(mapOf("phoneNumber" to phone, "code" to code))
    }

    /** Stores the session, tells the app and closes. */
    fun loggedIn(user: GXUserBean) {
        // The token goes to SPUtils under "token", where the account deletion screen later reads
        // it, and the phone goes to MMKV.
        SPUtils.getInstance().put("token", user.token)
        MmkvUtil.set("phone", user.phoneNumber)
        UserManager.getInstance().userBean = user
        EventBus.getDefault().post(GXFromLoginMsg(fromTag))
        EventBus.getDefault().post(GXUserBeanMsg(1))
        showToast("登录成功")
        finish()
    }
}
