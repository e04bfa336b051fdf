/*
 * Exercises the user tab, opened by ll_five, through AppTest's helpers and the test server. It
 * covers account deletion with the local wipe it triggers, help and agreement web pages, feedback,
 * the version check and the push switch. The mine helper can first register a phone user on the
 * server and put it into UserManager with the stored token. Activities the tab starts are then
 * followed through their intents.
 */
package com.ly.account.efficient

import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.theme.UserManager
import com.app.base.common.dialog.VersionDialog
import com.ly.account.efficient.bean.GXUserBean
import com.ly.account.efficient.ui.MainActivityGX
import com.ly.account.efficient.ui.mine.RRFeedbackActivityGX
import com.ly.account.efficient.ui.mine.RRLogoutAccount1ActivityGX
import com.ly.account.efficient.ui.wb.RRWebActivityGX
import com.ly.account.efficient.util.BillUtils
import com.ly.account.efficient.util.SPUtils
import com.ly.account.efficient.util.SharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MineTest : AppTest() {
    private fun mine(phone: String? = null): MainActivityGX {
        if (phone != null) {
            loginOnServer(phone)
            UserManager.getInstance().userBean = GXUserBean(SPUtils.getInstance().getString("token"), phoneNumber = phone)
        }
        return startMain().also { click(it, R.id.ll_five) }
    }

    @Test
    fun deletingTheAccountClearsLocalDataAndCloses() {
        BillUtils.saveBill(bill("01", "餐饮", "5"))
        BillUtils.insertBillLabel("午饭")
        val main = mine("13300000001")
        click(main, R.id.tv_logout_account)
        // The confirm page is started for a result; the test builds it by hand from the captured
        // intent, since Robolectric starts no activity by itself.
        val request = shadowOf(main).nextStartedActivityForResult
        val confirm = org.robolectric.Robolectric.buildActivity(RRLogoutAccount1ActivityGX::class.java, request.intent).setup().get()
        click(confirm, R.id.tv_confirm)
        waitUntil("deleted") { confirm.isFinishing }
        assertEquals(1000, shadowOf(confirm).resultCode)
        assertTrue(server.users.none { it.phoneNumber == "13300000001" })
        // Confirm ends with result code 1000 once the server has dropped the user; fed back to
        // main, that code must wipe local bills and labels and finish main.
        shadowOf(main).receiveResult(request.intent, 1000, null)
        assertTrue(BillUtils.getBillList()!!.isEmpty())
        assertTrue(BillUtils.getBillLabelList().isEmpty())
        assertTrue(main.isFinishing)
        startMain()
        // The next start must store a token again, the tourist sign-in that follows a deletion.
        waitUntil("a tourist after the deletion") { SPUtils.getInstance().getString("token").isNotEmpty() }
    }

    @Test
    fun webPagesByUrlAndByAgreementKey() {
        val main = mine()
        click(main, R.id.cl_help)
        val help = next<RRWebActivityGX>(main)
        assertEquals("帮助", help.findViewById<TextView>(R.id.tv_title).text)
        // Help loads a fixed URL at once, without asking the server.
        assertEquals("https://h5.example/agreement/help.html", shadowOf(help.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        click(main, R.id.cl_privacy)
        // The privacy page's URL is built from the server's address, so the activity starts only
        // after a reply, and the test waits for it.
        waitUntil("agreement") { shadowOf(main).peekNextStartedActivity() != null }
        val page = next<RRWebActivityGX>(main)
        assertEquals("隐私协议", page.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("${server.url}agreement/privacy_agreement.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun feedbackIsSentAndEmptyTextRefused() {
        loginOnServer("13300000002")
        // The tab is opened while holding the server's monitor, the lock these tests take around
        // server data. The wait below checks that the name updates once the user arrives after the
        // tab exists.
        val main = synchronized(server) { mine() }
        waitUntil("the user arriving after the tab opened") { main.findViewById<TextView>(R.id.tv_name).text == "13300000002" }
        click(main, R.id.cl_opinion)
        val feedback = next<RRFeedbackActivityGX>(main)
        click(feedback, R.id.tv_submit)
        // Empty text is refused with a toast.
        assertEquals("请输入反馈内容", toast())
        feedback.findViewById<EditText>(R.id.et_feedback).setText("希望增加预算")
        click(feedback, R.id.tv_submit)
        waitUntil("sent") { feedback.isFinishing }
        assertEquals("反馈成功", toast())
        assertEquals(listOf("希望增加预算"), server.userOf("13300000002").feedback)
    }

    @Test
    fun versionCheckOffersANewerVersionOnly() {
        val main = mine()
        click(main, R.id.cl_version)
        waitToast("您已是最新版本")
        synchronized(server) { server.configs["version_message_info"] = mapOf("versionId" to "1.10.0", "versionBody" to "新功能",
            "downloadUrl" to "https://download.example/new.apk", "mustUpdate" to true) }
        click(main, R.id.cl_version)
        waitUntil("version dialog") { ShadowDialog.getLatestDialog() is VersionDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // mustUpdate true makes the dialog non-cancelable; after the update tap it stays showing
        // while an ACTION_VIEW intent is started.
        assertFalse(shadowOf(dialog).isCancelable)
        tapText(dialog.window!!.decorView, "立即更新")
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun pushSwitchIsStored() {
        val main = mine()
        click(main, R.id.iv_switch)
        assertEquals(true, SharedPreUtils.getInstance().getParam("isPush", false))
        // Toggling the switch only stores isPush = true and must start no activity.
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
