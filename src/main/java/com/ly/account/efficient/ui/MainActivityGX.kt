/*
 * Hosts the main screen: a five-tab bottom bar where each tab creates its fragment in the
 * container on first tap and later only shows it, hiding the others and redrawing every tab's text
 * colour, icon and selected state. On setup it drops any fragments the manager restored, adds the
 * home fragment and highlights tab one. If no user is cached and the network is up, it fetches the
 * user by stored token on an IO coroutine, then either stores the user or clears the session,
 * telling listeners through EventBus. When started with a "type" extra of 1 by a logged-in user,
 * onCreate checks the security settings and opens the password screen if a privacy password
 * exists. Two back presses within two seconds finish the activity.
 */
package com.ly.account.efficient.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction

import app.theme.UserManager
import app.theme.isLoggedIn
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import app.widget.dialog.LoadingDialog

import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXFromLoginMsg
import com.ly.account.efficient.bean.GXUserBeanMsg
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.ui.home.NewHomeFragmentGX
import com.ly.account.efficient.ui.home.ToDayFragment
import com.ly.account.efficient.ui.mine.MineFragment
import com.ly.account.efficient.ui.mine.RRNumberPassActivityGX
import com.ly.account.efficient.ui.mortage.MortgageFragment
import com.ly.account.efficient.ui.statistics.StatisticsFragmentGX
import com.ly.account.efficient.util.MmkvUtil
import com.ly.account.efficient.util.ObjectUtils
import com.ly.account.efficient.util.SPUtils
import com.ly.account.efficient.util.SharedPreUtils
import com.ly.account.efficient.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivityGX : GXBaseActivity() {
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always exceed the two-second window.
     */
    private var firstTime: Long = 0
    val handler: Handler = Handler()
    /**
     * Each tab fragment stays null until its tab is first tapped, except home, which initView
     * creates. Once set, a reference is reused, so each tab has at most one instance that is only
     * hidden or shown.
     */
    private var jZHomeFragment: NewHomeFragmentGX? = null
    private var toDayFragment: ToDayFragment? = null
    private var mStatisticsFragment: StatisticsFragmentGX? = null
    private var mineFragment: MineFragment? = null
    private var mortgageFragment: MortgageFragment? = null
    var builder: AlertDialog.Builder? = null
    var isbz = false
    /**
     * Job for the security query started in onCreate; onDestroy cancels it.
     */
    private var launch: Job? = null
    private var loaTime: Long = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * 隐藏所有Fragment
     *
     * @param fragmentTransaction Fragment事务
     */
    private fun hideFragment(fragmentTransaction: FragmentTransaction) {
        if (jZHomeFragment != null) {
            fragmentTransaction.hide(jZHomeFragment!!)
        }
        if (mStatisticsFragment != null) {
            fragmentTransaction.hide(mStatisticsFragment!!)
        }
        if (toDayFragment != null) {
            fragmentTransaction.hide(toDayFragment!!)
        }
        if (mortgageFragment != null) {
            fragmentTransaction.hide(mortgageFragment!!)
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment!!)
        }
    }

    /**
     * 设置默认的Fragment
     */
    private fun setDefaultFragment() {
        // The loading dialog is made cancelable before it is shown.
        val loadingDialog = LoadingDialog.getInstance(this)
        loadingDialog.setCancelable(true)
        loadingDialog.show()
        val transaction: FragmentTransaction = getSupportFragmentManager().beginTransaction()
        // Needs jZHomeFragment to be set already, so initView assigns it before calling this
        // method, or the !! throws.
        transaction.add(R.id.container, jZHomeFragment!!)
        transaction.commit()
        // Draws tab one as selected with the same colour, icon and state the ll_one handler uses,
        // so the bar matches the home fragment that was just added.
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.theme))
        findViewById<ImageView>(R.id.iv_one)
            .setImageResource(R.mipmap.icon_tab_mytime_sel)
        findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
    }

    /**
     * Resets all five tabs to unselected, grey text and their unselected icons. Each tab handler
     * calls this before highlighting its own tab, so exactly one tab looks selected after a
     * switch.
     */
    private fun updateDefault() {
        findViewById<LinearLayout>(R.id.ll_one).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_two).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_three).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_four).setSelected(false)
        findViewById<LinearLayout>(R.id.ll_five).setSelected(false)
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_666666))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.color_666666))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color_666666))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.color_666666))
        findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.color_666666))
        findViewById<ImageView>(R.id.iv_one)
            .setImageResource(R.mipmap.icon_tab_mytime_nor)
        findViewById<ImageView>(R.id.iv_two)
            .setImageResource(R.mipmap.ic_fragment_rili_no)
        findViewById<ImageView>(R.id.iv_three)
            .setImageResource(R.mipmap.ic_fragment_today_no)
        findViewById<ImageView>(R.id.iv_four)
            .setImageResource(R.mipmap.ic_fragment_mortgage_no)
        findViewById<ImageView>(R.id.iv_five)
            .setImageResource(R.mipmap.ic_fragment_mine_no)
    }


    /**
     * Posts the stored token when it is non-empty and sends an empty map otherwise. Code 200 with
     * data saves the returned token and user and posts GXUserBeanMsg(2). Code 501 is handled only
     * when its message exactly matches the login-required text. Any other code produces no action,
     * and an exception becomes a toast of its text.
     */
    fun getUserBean() {
        val params = mutableMapOf<String, String>()
        var token = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) {
            params["token"] = token
        }
        // The coroutine runs on Dispatchers.IO in its own CoroutineScope, so it is not bound to
        // this activity's lifecycle. Its job is kept in launch6.
        launch6 = CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = GXRetrofitClient(NEW_URL).service.getToken(params)
                if (result.code == 200 && result.data != null) {
                    // The returned token replaces the stored one, so later calls send the
                    // refreshed token.
                    SPUtils.getInstance().put("token", result.data.token)
                    UserManager.getInstance().userBean = result.data
                    EventBus.getDefault().post(GXUserBeanMsg(2))
                } else if (result.code == 501) {
                    if (!result.message.isNullOrEmpty() && result.message == "请先登录") {
                        // Clears the token, cached user, shared preferences and the MMKV phone
                        // entry, then posts GXFromLoginMsg(-1). GXUserBeanMsg(2) is posted last,
                        // after the session data is cleared, so listeners see the user as null.
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().userBean = null
                        EventBus.getDefault().post(GXFromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        MmkvUtil.set("phone", "")
                        showToast("登录失效，请重新登录")
                        EventBus.getDefault().post(GXUserBeanMsg(2))
                    }

                }

            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }

    /**
     * Job of the latest getUserBean request; each call overwrites it.
     */
    private var launch6: Job? = null

    override fun initData() {

    }

    /**
     * Registers with EventBus first, so onEvent is live, and any sticky GXFromLoginMsg is
     * delivered at registration.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // The user is fetched only when online and none is cached. When offline, a toast is shown
        // and any cached user is kept.
        if (isInternetAvailable()) {
            if (UserManager.getInstance().userBean == null) {
                getUserBean()
            }
        } else {
            showToast("网络连接失败")
        }
        loaTime = System.currentTimeMillis()
        // Fragments restored after a recreation are not tracked here: they go, and home starts anew.
        supportFragmentManager.beginTransaction().apply { supportFragmentManager.fragments.forEach { remove(it) } }.commitNow()
        // Always true on the first setup; the check keeps an existing instance if initView runs
        // again.
        if (jZHomeFragment == null) {
            jZHomeFragment = NewHomeFragmentGX()
        }
        //默认Fragment
        setDefaultFragment()
        // Every tab handler follows the same steps: ignore a tap on the already-selected tab, hide
        // all, reset the bar, show the loading dialog, add or show its fragment, highlight itself,
        // commit. For example, tapping tab two and then tab one hides the statistics fragment and
        // shows the existing home fragment.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener(View.OnClickListener {
            // The early return prevents the dialog and transaction from running when the current
            // tab is tapped again.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected()) {
                return@OnClickListener
            }
            val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
            //将所有的Fragment隐藏
            hideFragment(ft)
            updateDefault()
            // Only the home tab reports an analytics event, named "home", through Umeng.
            MobclickAgent.onEvent(this, "home")
            val loadingDialog = LoadingDialog.getInstance(this)
            loadingDialog.setCancelable(true)
            loadingDialog.show()
            //判断Fragment是否为空，如果为空，则创建一个并添加到界面上
            if (jZHomeFragment == null) {
                jZHomeFragment = NewHomeFragmentGX()
                ft.add(R.id.container, jZHomeFragment!!)
            } else {
                //如果Fragment不为空，则直接将它显示出来
                ft.show(jZHomeFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.theme))
            findViewById<ImageView>(R.id.iv_one)
                .setImageResource(R.mipmap.icon_tab_mytime_sel)
            findViewById<LinearLayout>(R.id.ll_one).setSelected(true)
            // Committing last applies the hides and the show or add as one step. The commit itself
            // runs asynchronously after this handler returns.
            ft.commit()
        })
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener(View.OnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected()) {
                return@OnClickListener
            }
            val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
            //将所有的Fragment隐藏
            hideFragment(ft)
            updateDefault()
            val loadingDialog = LoadingDialog.getInstance(this)
            loadingDialog.setCancelable(true)
            loadingDialog.show()
            //判断Fragment是否为空，如果为空，则创建一个并添加到界面上
            if (mStatisticsFragment == null) {
                mStatisticsFragment = StatisticsFragmentGX()
                ft.add(R.id.container, mStatisticsFragment!!)
            } else {
                //如果Fragment不为空，则直接将它显示出来
                ft.show(mStatisticsFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.theme))
            findViewById<ImageView>(R.id.iv_two)
                .setImageResource(R.mipmap.ic_fragment_rili)
            findViewById<LinearLayout>(R.id.ll_two).setSelected(true)
            ft.commit()
        })

        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener(View.OnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected()) {
                return@OnClickListener
            }
            val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
            //将所有的Fragment隐藏
            hideFragment(ft)
            updateDefault()

            val loadingDialog = LoadingDialog.getInstance(this)
            loadingDialog.setCancelable(true)
            loadingDialog.show()
            //判断Fragment是否为空，如果为空，则创建一个并添加到界面上
            if (toDayFragment == null) {
                toDayFragment = ToDayFragment()
                ft.add(R.id.container, toDayFragment!!)
            } else {
                //如果Fragment不为空，则直接将它显示出来
                ft.show(toDayFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.theme))
            findViewById<ImageView>(R.id.iv_three)
                .setImageResource(R.mipmap.ic_fragment_today)
            findViewById<LinearLayout>(R.id.ll_three).setSelected(true)
            ft.commit()
        })
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener(View.OnClickListener {

            if (findViewById<LinearLayout>(R.id.ll_four).isSelected()) {
                return@OnClickListener
            }
            val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
            //将所有的Fragment隐藏
            hideFragment(ft)
            updateDefault()

            val loadingDialog = LoadingDialog.getInstance(this)
            loadingDialog.setCancelable(true)
            loadingDialog.show()
            //判断Fragment是否为空，如果为空，则创建一个并添加到界面上
            if (mortgageFragment == null) {
                mortgageFragment = MortgageFragment()
                ft.add(R.id.container, mortgageFragment!!)
            } else {
                //如果Fragment不为空，则直接将它显示出来
                ft.show(mortgageFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.theme))
            findViewById<ImageView>(R.id.iv_four)
                .setImageResource(R.mipmap.icon_tab_four_5)
            findViewById<LinearLayout>(R.id.ll_four).setSelected(true)
            ft.commit()
        })
        findViewById<LinearLayout>(R.id.ll_five).setOnClickListener(View.OnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_five).isSelected()) {
                return@OnClickListener
            }
            val ft: FragmentTransaction = getSupportFragmentManager().beginTransaction()
            //将所有的Fragment隐藏
            hideFragment(ft)
            updateDefault()
            val loadingDialog = LoadingDialog.getInstance(this)
            loadingDialog.setCancelable(true)
            loadingDialog.show()
            //判断Fragment是否为空，如果为空，则创建一个并添加到界面上
            if (mineFragment == null) {
                mineFragment = MineFragment()
                ft.add(R.id.container, mineFragment!!)
            } else {
                //如果Fragment不为空，则直接将它显示出来
                ft.show(mineFragment!!)
            }
            findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.theme))
            findViewById<ImageView>(R.id.iv_five)
                .setImageResource(R.mipmap.ic_fragment_mine)
            findViewById<LinearLayout>(R.id.ll_five).setSelected(true)
            ft.commit()
        })
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Forwards a result to the home fragment only if it exists, is currently visible and
     * resultCode is 101. Other results stop here, and any exception thrown while forwarding is
     * caught and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (jZHomeFragment != null) {
                if (!jZHomeFragment!!.isHidden()) {
                    if (resultCode == 101) {
                        jZHomeFragment!!.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Unregisters the EventBus subscription made in initView and cancels the security query job
     * from onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        launch?.cancel()
    }

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Example: a press at 10,000 ms shows the hint and stores 10,000. A press at 11,500 ms is
        // within 2000 ms and finishes the activity. A press at 12,500 ms instead shows the hint
        // again and restarts the window.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    /**
     * super.onCreate runs first. The security check then runs only when the "type" extra is 1, the
     * user is logged in and the network is up. When offline, only a toast is shown.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getIntExtra("type", 0) == 1) {
            if (isLoggedIn()) {
                if (isInternetAvailable()) {
                    launch = CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val result = GXRetrofitClient(NEW_URL).service.getQuerySecurity()
                            if (result.code == 200) {
                                val local = result.data
                                // A non-empty privacy password is saved as "pass", then the
                                // password screen opens with isCode true, the stored isHand flag
                                // and formMain 1. An empty or missing password clears "pass" and
                                // sets isHand to false.
                                if (local != null && ObjectUtils.isNotEmpty(local.privacyPassword)) {

                                    SharedPreUtils.getInstance()
                                        .setParam("pass", local.privacyPassword)
                                    val intent = Intent(
                                        this@MainActivityGX,
                                        RRNumberPassActivityGX::class.java
                                    )
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.putExtra("isCode", true)
                                    intent.putExtra(
                                        "isHand", SharedPreUtils.getInstance()
                                            .getParam("isHand", false) as Boolean
                                    )
                                    intent.putExtra("formMain", 1)
                                    startActivity(intent)

                                } else {
                                    //没有使用密码锁
                                    SharedPreUtils.getInstance().setParam("pass", "")
                                    SharedPreUtils.getInstance().setParam("isHand", false)
                                }

                            } else if (isLoginRequiredError(result.code,result.message)) {
                                logout(this@MainActivityGX)
                            } else {
                                showToast(result.message)
                            }
                        } catch (e: Exception) {
                            showToast(e.toString())
                        }
                    }
                } else {
                    showToast("网络连接失败")
                }

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public fun onEvent(wallMsg: GXFromLoginMsg) {

    }
}
