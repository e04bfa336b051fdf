package com.ly.account.efficient

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.theme.UserManager
import com.ly.account.efficient.bean.GXSingleBillBean
import com.ly.account.efficient.ui.MainActivityGX
import com.ly.account.efficient.util.MmkvUtil
import com.ly.account.efficient.util.SPUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.StubServer

/**
 * Base of the tests: the stub server up with gx.api.host pointed at it, the app's process-wide
 * state (event bus, cached user) fresh, and helpers that idle the main looper while work goes on.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: StubServer by lazy { StubServer().start().also { System.setProperty("gx.api.host", it.url) } }
    }

    @Before
    fun resetApp() {
        server
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        UserManager.getInstance().userBean = null
        RxJavaPlugins.setComputationSchedulerHandler { rxClock }
    }

    /** RxUtils.doubleClick's clock; idling moves it on, so a later click goes through. */
    private val rxClock = TestScheduler()

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Runs block with the server out of reach (a closed port), as when the connection drops. */
    fun <T> offline(block: () -> T): T {
        System.setProperty("gx.api.host", "http://127.0.0.1:1/")
        try { return block() } finally { System.setProperty("gx.api.host", server.url) }
    }

    fun waitFailure() = waitUntil("connection failure shown") { toast().orEmpty().contains("ConnectException") }

    fun waitToast(text: String) = waitUntil("toast $text") { toast() == text }

    val started = mutableListOf<ActivityController<*>>()

    /** Closes what the test opened, so nothing of it runs on in a later test. */
    @After
    fun closeActivities() = started.forEach { runCatching { it.pause().stop().destroy() } }

    fun startMain(intent: Intent? = null): MainActivityGX =
        Robolectric.buildActivity(MainActivityGX::class.java, intent).also { started.add(it) }.setup().get().also { idle() }

    fun idle() {
        rxClock.advanceTimeBy(2, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The activity that the given one started last, created and resumed. */
    inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(T::class.java, intent).also { started.add(it) }.setup().get().also { idle() }
    }

    /** The list's row at index, after a layout pass. */
    fun item(list: RecyclerView, index: Int): View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return list.getChildAt(index)
    }

    /** Clicks the view under root that shows the text. */
    fun tapText(root: View, text: String) {
        fun find(v: View): View? = if (v is android.widget.TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        idle()
    }

    /** This month, yyyy-MM. */
    val month: String = java.time.LocalDate.now().toString().take(7)

    fun bill(day: String, name: String, amount: String, type: Int = 2, tag: String? = null, books: Int = 1) =
        GXSingleBillBean().apply {
            billDate = "$month-$day"; billName = name; billAmount = amount; billType = type; tagName = tag; booksType = books
        }

    /** Adds the bill to the phone's user on the stub server. */
    fun serverBill(phone: String, b: GXSingleBillBean) = synchronized(server) {
        server.userOf(phone).bills.add(StubServer.Bill(System.nanoTime(), b.billType, b.billName!!,
            java.math.BigDecimal(b.billAmount), b.billDate!!, b.remarks, b.tagName, b.booksType))
    }

    /** Logs a phone in on the stub server and stores the session as a login does. */
    fun loginOnServer(phone: String): String {
        server.smsCodes[phone] = "1234"
        val user = synchronized(server) {
            server.users.firstOrNull { it.phoneNumber == phone } ?: StubServer.User(System.nanoTime(), "t$phone", phone).also { server.users.add(it) }
        }
        user.token = "token-$phone-${System.nanoTime()}"
        SPUtils.getInstance().put("token", user.token)
        MmkvUtil.set("phone", phone)
        return user.token
    }
}
