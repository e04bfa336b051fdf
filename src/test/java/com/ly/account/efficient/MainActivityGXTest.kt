/*
 * Drives the main activity through AppTest's helpers and the test server, then checks what a start
 * produces. That covers the tourist sign-in kept in SPUtils, UserManager and the server, and a
 * bottom tab bar whose fragments are made once and then shown or hidden. It also covers the
 * two-press back exit and settings read from storage at start-up.
 */
package com.ly.account.efficient

import android.view.View
import android.widget.LinearLayout
import app.agreement.AgreementStore
import app.theme.UserManager
import app.widget.dialog.LoadingDialog
import com.ly.account.efficient.ui.MainActivityGX
import com.ly.account.efficient.ui.home.NewHomeFragmentGX
import com.ly.account.efficient.ui.home.ToDayFragment
import com.ly.account.efficient.ui.mine.MineFragment
import com.ly.account.efficient.ui.mortage.MortgageFragment
import com.ly.account.efficient.ui.statistics.StatisticsFragmentGX
import com.ly.account.efficient.util.SPUtils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityGXTest : AppTest() {
    @Test
    fun startFetchesTouristTokenAndShowsHome() {
        val activity = startMain()
        // The tourist account arrives asynchronously, so the test polls for a user before reading
        // the stored token.
        waitUntil("tourist user") { UserManager.getInstance().userBean != null }
        val token = SPUtils.getInstance().getString("token")
        assertTrue(token.isNotEmpty())
        assertEquals(token, UserManager.getInstance().userBean!!.token)
        // A server user with this token but no phone number shows that the start signed up an
        // anonymous tourist.
        assertTrue(server.users.any { it.token == token && it.phoneNumber == null })
        // single() fails on more than one fragment, so only home is created at start.
        val home = activity.supportFragmentManager.fragments.single()
        assertTrue(home is NewHomeFragmentGX && home.isVisible)
        assertFalse(LoadingDialog.getInstance(activity).isShowing)
    }

    @Test
    fun tabsOpenTheirFragmentsOnceAndHighlight() {
        val activity = startMain()
        val tabs = listOf(R.id.ll_two to StatisticsFragmentGX::class.java, R.id.ll_three to ToDayFragment::class.java,
            R.id.ll_four to MortgageFragment::class.java, R.id.ll_five to MineFragment::class.java)
        for ((tab, type) in tabs) {
            click(activity, tab)
            val shown = activity.supportFragmentManager.fragments.filter { it.isVisible }
            assertEquals(type, shown.single().javaClass)
            assertTrue(activity.findViewById<LinearLayout>(tab).isSelected)
            assertFalse(activity.findViewById<View>(R.id.ll_one).isSelected)
            assertFalse(LoadingDialog.getInstance(activity).isShowing)
            click(activity, tab)
            assertFalse("re-tapping shows no dialog", LoadingDialog.getInstance(activity).isShowing)
        }
        val home = activity.supportFragmentManager.fragments.first { it is NewHomeFragmentGX }
        click(activity, R.id.ll_one)
        // Home comes back as the same instance and five fragments exist, one per tab, so switching
        // hides and shows fragments instead of replacing them.
        assertSame(home, activity.supportFragmentManager.fragments.single { it.isVisible })
        assertEquals(5, activity.supportFragmentManager.fragments.size)
        assertEquals(activity.getColor(R.color.theme), activity.findViewById<android.widget.TextView>(R.id.tv_one).currentTextColor)
        val recreated = started.last().recreate().get() as MainActivityGX
        idle()
        // After recreation only home exists, so the tab fragments are not restored from saved
        // state.
        assertEquals(listOf(NewHomeFragmentGX::class.java), recreated.supportFragmentManager.fragments.map { it.javaClass })
    }

    @Test
    fun backTwiceCloses() {
        val activity = startMain()
        // The first press only shows the press-again toast; the second finishes the activity.
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", toast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedSettingsAreKeptAndThemeApplied() {
        assertFalse(AgreementStore.agreementStatus)
        AgreementStore.agreementStatus = true
        assertTrue(AgreementStore.agreementStatus)
        val attr = intArrayOf(androidx.appcompat.R.attr.colorPrimary)
        val themed = startMain().obtainStyledAttributes(attr).getColor(0, 0)
        // 0xFF2E7DF6 is a Long literal because it exceeds Int.MAX_VALUE; toInt() keeps its 32 ARGB
        // bits for the comparison.
        assertEquals(0xFF2E7DF6.toInt(), themed)
        // A style id stored under "theme" in MMKV must change colorPrimary on the next start.
        MMKV.defaultMMKV().encode("theme", androidx.appcompat.R.style.Theme_AppCompat)
        assertNotEquals(themed, startMain().obtainStyledAttributes(attr).getColor(0, 0))
    }
}
