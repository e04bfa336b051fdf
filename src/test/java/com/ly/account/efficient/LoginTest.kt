/*
 * Covers sign-in and account settings from the mine tab: phone code login, binding a phone after a
 * WeChat code, logging out, an expired session and the privacy password lock. Results are checked
 * on the stub server's users, on the token kept under SPUtils' "token" key and the phone in
 * MmkvUtil, and on the mine page's texts. Screens are built from the intents that earlier screens
 * started, so several tests start one by hand from an existing activity first.
 */
package com.ly.account.efficient

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.theme.UserManager
import app.theme.isLoggedIn
import app.theme.loginWithWxCode
import com.ly.account.efficient.bean.GXUserBean
import com.ly.account.efficient.ui.MainActivityGX
import com.ly.account.efficient.ui.login.RRLoginBindPhoneActivityGX
import com.ly.account.efficient.ui.login.RRLoginPhoneActivityGX
import com.ly.account.efficient.ui.mine.RRNumberPassActivityGX
import com.ly.account.efficient.ui.mine.RRPasswordActivityGX
import com.ly.account.efficient.util.MmkvUtil
import com.ly.account.efficient.util.SPUtils
import com.ly.account.efficient.util.SharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {
    private fun text(main: android.app.Activity, id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun typeIn(login: RRLoginPhoneActivityGX, phone: String, code: String = "") {
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<EditText>(R.id.et_code).setText(code)
    }

    /**
     * ll_five switches main to the mine tab, where the views these tests check live.
     */
    private fun mine(): MainActivityGX {
        val main = startMain()
        click(main, R.id.ll_five)
        return main
    }

    /**
     * Gives the phone a server session and puts a matching user with 12 active days into
     * UserManager, as if the user were already logged in.
     */
    private fun loggedInUser(phone: String) {
        loginOnServer(phone)
        UserManager.getInstance().userBean = GXUserBean(SPUtils.getInstance().getString("token"), phoneNumber = phone, activeDayCnt = 12)
    }

    @Test
    fun phoneLoginFromTheAvatar() {
        val main = mine()
        assertEquals("登录账号", text(main, R.id.tv_name))
        assertEquals("点击头像登录", text(main, R.id.tv_login_tip))
        click(main, R.id.iv_head)
        val login = next<RRLoginPhoneActivityGX>(main)
        // When opened from the avatar, the login screen is expected to carry fromTag 1.
        assertEquals(1, login.fromTag)
        // A seven-digit number is refused with a toast before any code is requested.
        typeIn(login, "1234567")
        click(login, R.id.tv_get_code)
        assertEquals("请输入正确的手机号", toast())
        typeIn(login, "13500000001")
        click(login, R.id.tv_get_code)
        waitToast("短信发送成功")
        val code = server.smsCodes["13500000001"]!!
        // Picks a code that is sure to differ from the one sent: "1111" if the sent code was
        // "0000", otherwise "0000".
        typeIn(login, "13500000001", if (code == "0000") "1111" else "0000")
        click(login, R.id.tv_login)
        waitToast("验证码错误")
        assertFalse(login.isFinishing)
        typeIn(login, "13500000001", code)
        click(login, R.id.tv_login)
        waitUntil("logged in") { login.isFinishing }
        // A login stores the server's token and the phone, and the mine page then shows the phone
        // and day 0 of active days.
        assertEquals(server.userOf("13500000001").token, SPUtils.getInstance().getString("token"))
        assertEquals("13500000001", MmkvUtil.getString("phone"))
        assertEquals("13500000001", text(main, R.id.tv_name))
        assertEquals("万事开头难，坚持记账的第0天", text(main, R.id.tv_login_tip))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_exit_login).visibility)
    }

    @Test
    fun weChatCodeBindsAPhoneThenLogsIn() {
        // The login screen is started from main by hand so that next can build it.
        val first = next<RRLoginPhoneActivityGX>(startMain().also { it.startActivity(Intent(it, RRLoginPhoneActivityGX::class.java)) })
        // A first WeChat code for a new user finishes the login screen and opens the bind-phone
        // screen rather than logging in.
        loginWithWxCode(first, "wx-1")
        waitUntil("bind screen") { first.isFinishing }
        val bind = next<RRLoginBindPhoneActivityGX>(first)
        typeIn(bind, "13500000002")
        click(bind, R.id.tv_get_code)
        waitUntil("code") { server.smsCodes["13500000002"] != null }
        typeIn(bind, "13500000002", server.smsCodes["13500000002"]!!)
        click(bind, R.id.tv_login)
        waitUntil("bound") { bind.isFinishing }
        assertEquals("13500000002", MmkvUtil.getString("phone"))
        // The stored phone is cleared, so the second login with the same code has to succeed on
        // the code alone.
        MmkvUtil.set("phone", "")
        val again = next<RRLoginPhoneActivityGX>(bind.also { it.startActivity(Intent(it, RRLoginPhoneActivityGX::class.java)) })
        loginWithWxCode(again, "wx-1")
        waitUntil("logged in by code") { isLoggedIn() }
        assertEquals(server.userOf("13500000002").token, SPUtils.getInstance().getString("token"))
    }

    @Test
    fun exitLoginKeepsATouristTokenAndExpiryLogsOut() {
        loggedInUser("13500000003")
        // A stored isPush of true must show as the checked switch.
        SharedPreUtils.getInstance().setParam("isPush", true)
        val main = mine()
        assertEquals("13500000003", text(main, R.id.tv_name))
        assertEquals("水滴石穿，绳锯木断，坚持记账的第12天", text(main, R.id.tv_login_tip))
        assertTrue(main.findViewById<CheckBox>(R.id.iv_switch).isChecked)
        click(main, R.id.tv_exit_login)
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitUntil("logged out") { text(main, R.id.tv_name) == "登录账号" }
        // After logging out the stored token belongs to a server user with no phone, and
        // isLoggedIn is false.
        val token = SPUtils.getInstance().getString("token")
        assertTrue(server.users.single { it.token == token }.phoneNumber == null)
        assertFalse(isLoggedIn())

        // A stored phone with a token the server does not know: start-up must drop the login,
        // store a fresh token and show "登录失效，请重新登录".
        MmkvUtil.set("phone", "13500000003")
        SPUtils.getInstance().put("token", "expired")
        startMain()
        waitUntil("expired session") { !isLoggedIn() && SPUtils.getInstance().getString("token").let { it.isNotEmpty() && it != "expired" } }
        assertEquals("登录失效，请重新登录", toast())
    }

    @Test
    fun privacyPasswordLocksTheLaunch() {
        val logged = mine()
        // Without a login, the password page is refused with "请先登录".
        click(logged, R.id.cl_pass)
        assertEquals("请先登录", toast())
        loggedInUser("13500000004")
        val main = mine()
        click(main, R.id.cl_pass)
        val set = next<RRPasswordActivityGX>(main)
        // Passwords must be four digits: "12" is refused, while "2580" is saved on the server.
        set.findViewById<EditText>(R.id.et_password).setText("12")
        click(set, R.id.tv_set)
        assertEquals("请输入4位数字密码", toast())
        set.findViewById<EditText>(R.id.et_password).setText("2580")
        click(set, R.id.tv_set)
        waitUntil("set") { set.isFinishing }
        assertEquals("2580", server.userOf("13500000004").privacyPassword)

        // With the local "pass" emptied, the lock screen still rejects "1111" and accepts "2580".
        SharedPreUtils.getInstance().setParam("pass", "")
        // A launch intent carrying type 1 leads to the number lock screen.
        val locked = startMain(Intent().putExtra("type", 1))
        waitUntil("lock screen") { shadowOf(locked).peekNextStartedActivity() != null }
        val lock = next<RRNumberPassActivityGX>(locked)
        lock.findViewById<EditText>(R.id.et_pass).setText("1111")
        click(lock, R.id.tv_unlock)
        assertEquals("密码错误", toast())
        assertFalse(lock.isFinishing)
        lock.findViewById<EditText>(R.id.et_pass).setText("2580")
        click(lock, R.id.tv_unlock)
        assertTrue(lock.isFinishing)

        // Cancelling the password requires the current one; "0000" is refused with a toast.
        val cancel = next<RRPasswordActivityGX>(main.also { click(it, R.id.cl_pass) })
        cancel.findViewById<EditText>(R.id.et_password).setText("0000")
        click(cancel, R.id.tv_cancel)
        waitToast("密码错误")
        cancel.findViewById<EditText>(R.id.et_password).setText("2580")
        click(cancel, R.id.tv_cancel)
        waitUntil("cancelled") { cancel.isFinishing }
        // With the password cancelled and isHand set, the next launch resets isHand to false,
        // keeps "pass" as an empty string and starts no lock screen.
        SharedPreUtils.getInstance().setParam("isHand", true)
        val open = startMain(Intent().putExtra("type", 1))
        waitUntil("lock cleared") { SharedPreUtils.getInstance().getParam("isHand", true) == false }
        assertEquals("", SharedPreUtils.getInstance().getParam("pass", "x"))
        assertNull(shadowOf(open).peekNextStartedActivity())
    }
}
