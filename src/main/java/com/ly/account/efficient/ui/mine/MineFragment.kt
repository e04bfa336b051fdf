/*
 * Drives the profile screen: it fills the header from the stored phone and the cached user, wires
 * each row to a screen, web page or dialog, and runs two network calls (sign-out and version
 * check) on IO coroutines. Login state is not kept here. setUserInfo reads it again from MMKV
 * "phone" and UserManager each time, and it reruns whenever a GXFromLoginMsg or GXUserBeanMsg
 * arrives on the main thread. initView needs the view to exist, because it registers with EventBus
 * and finds every view through requireView. onDestroyView undoes that registration and cancels the
 * jobs held in launch and launch1.
 */
package com.ly.account.efficient.ui.mine

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.ly.account.efficient.R
import com.ly.account.efficient.bean.GXFromLoginMsg
import com.ly.account.efficient.bean.GXUserBeanMsg
import com.ly.account.efficient.ui.base.GXBaseFragment
import com.ly.account.efficient.ui.wb.RRWebHelper
import com.ly.account.efficient.util.BillUtils
import com.ly.account.efficient.util.CornerTransform
import com.ly.account.efficient.util.MmkvUtil
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.SharedPreUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXUpdateInfoBean
import com.ly.account.efficient.bean.GXUpdateRequest
import com.ly.account.efficient.util.AppSizeUtils
import com.ly.account.efficient.util.AppUtils
import com.ly.account.efficient.util.ChannelUtil
import com.ly.account.efficient.util.isInternetAvailable
import com.ly.account.efficient.util.SPUtils
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

import app.theme.UserManager
import app.theme.checkLogin
import app.theme.showToast
import app.theme.logout
import app.theme.isLoggedIn
import app.theme.isLoginRequiredError
import app.theme.afterLogout
import com.app.base.common.dialog.ConfirmDialog
import com.app.base.common.dialog.VersionDialog

class MineFragment : GXBaseFragment() {
    /**
     * Branches are tested top to bottom, so the first range that holds wins. For example, 45 takes
     * the 31..60 branch and 150 takes the 101..150 branch. Counts of 1, 0 or below match no range
     * and get the last, starting-out message.
     */
    private fun getLoginTip(count: Int): String {
        return if (count in 2..10) {
            "一日一钱，十日十钱，坚持记账的第${count}天"
        } else if (count in 11..30) {
            "水滴石穿，绳锯木断，坚持记账的第${count}天"
        } else if (count in 31..60) {
            "做一个自由又自律的人，坚持记账的第${count}天"
        } else if (count in 61..100) {
            "耐心和恒心总会得到报酬的，坚持记账的第${count}天"
        } else if (count in 101..150) {
            "毅力是永久的享受，坚持记账的第${count}天"
        } else if (count in 150..200) {
            "路漫漫其修远兮，坚持记账的第${count}天"
        } else if (count in 201..300) {
            "你若盛开，蝴蝶自来，坚持记账的第${count}天"
        } else if (count in 301..350) {
            "梅花香自苦寒来，坚持记账的第${count}天"
        } else if (count >= 351) {
            "积少成多积微成着，坚持记账的第${count}天"
        } else {
            "万事开头难，坚持记账的第${count}天"
        }
    }

    /**
     * Holds the last update dialog shown. It is set only inside the runOnUiThread block of the
     * version check.
     */
    var versionDialog: VersionDialog? = null

    /**
     * Decides logged-in versus logged-out from the MMKV "phone" value alone. If a phone is stored
     * but UserManager has no user yet, nothing is changed, and a later GXUserBeanMsg fills the
     * header.
     */
    private fun setUserInfo() {
        val mobile = MmkvUtil.getString("phone")
        if (!mobile.isNullOrEmpty()) {
            val userBean = UserManager.getInstance().userBean
            if (userBean != null) {
                // The phone number is written first and then replaced by any non-null nickname, so
                // an empty nickname still overwrites it.
                requireView().findViewById<TextView>(R.id.tv_name).text = userBean.phoneNumber
                val nickName = userBean.nickname
                if (nickName!=null){
                    requireView().findViewById<TextView>(R.id.tv_name).text =nickName
                }
                // With no head picture the avatar is left untouched. It keeps whatever image it
                // already had, for example the default set on the logged-out path.
                if (!userBean.headPicture.isNullOrEmpty()) {
                    val cornerTransform =
                        CornerTransform(requireActivity(), dip2px(90))
                    cornerTransform.setExceptCorner(false, false, false, false)
                    Glide.with(this).load(userBean.headPicture).transform(cornerTransform)
                        .into(requireView().findViewById<ImageView>(R.id.iv_head))

                }
                // The sign-out and account-removal rows appear only here and are hidden again on
                // the logged-out path, so they track the stored phone.
                requireView().findViewById<TextView>(R.id.tv_exit_login).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.tv_logout_account).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_login_tip).text =
                    getLoginTip(userBean.activeDayCnt)
            }
        } else {
            // The logged-out path resets every header field to the default login prompt and
            // avatar.
            requireView().findViewById<TextView>(R.id.tv_login_tip).text = "点击头像登录"
            requireView().findViewById<TextView>(R.id.tv_exit_login).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.tv_logout_account).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_head).setImageResource(R.mipmap.mine_avatar)
            requireView().findViewById<TextView>(R.id.tv_name).text = "登录账号"
        }
    }
    /**
     * Scales dp by screen density and adds 0.5 without truncating. At density 3.0, 90 gives 90 × 3
     * + 0.5 = 270.5.
     */
    fun dip2px(dpValue: Int): Float {
        val scale: Float = resources.displayMetrics.density
        return (dpValue * scale + 0.5f)
    }
    override fun initView() {
        // Registration is paired with the unregister in onDestroyView. Any event delivered after
        // the view is gone would reach requireView and throw.
        EventBus.getDefault().register(this)
        // Taps go through RxUtils.doubleClick, as on every row below. checkLogin is given code 1.
        RxUtils.doubleClick(requireView().findViewById(R.id.iv_head)) {
            requireActivity().checkLogin(1)
        }

        setUserInfo()

        // The saved flag defaults to false. It is applied before the listener is attached, so this
        // initial set does not write the value back.
        val isPush = SharedPreUtils.getInstance().getParam("isPush", false) as Boolean
        requireView().findViewById<CheckBox>(R.id.iv_switch).isChecked = isPush

        // Each toggle is saved immediately under "isPush". The SharedPreUtils.clearAllData call on
        // sign-out also wipes this flag.
        requireView().findViewById<CheckBox>(R.id.iv_switch).onCheckedChange { buttonView, isChecked ->
            SharedPreUtils.getInstance().setParam("isPush", isChecked)
        }

        //默认移除
        requireView().findViewById<ConstraintLayout>(R.id.cl_permissions).visibility = View.GONE
        // The row is hidden above, but its click handler is still attached.
        RxUtils.doubleClick(requireView().findViewById(R.id.cl_permissions)) {
            MobclickAgent.onEvent(requireActivity(), "protect")
            startActivity(Intent(requireActivity(), RRProtectActivityGX::class.java))
        }

        RxUtils.doubleClick(requireView().findViewById(R.id.cl_pass)) {
            // Opens password settings only when isLoggedIn is true. Otherwise it only shows a "log
            // in first" toast.
            if (isLoggedIn()) {
                startActivity(Intent(requireActivity(), RRPasswordActivityGX::class.java))
                MobclickAgent.onEvent(requireActivity(), "password")
            } else {
                showToast("请先登录")
            }
        }

        RxUtils.doubleClick(requireView().findViewById(R.id.cl_help)) {
            MobclickAgent.onEvent(requireActivity(), "help")
            // The help page is shown with mode 3, while the agreement pages below pass a key name
            // with mode 1.
            RRWebHelper.showWeb(requireActivity(), "https://h5.example/agreement/help.html","帮助", 3)
        }

        RxUtils.doubleClick(requireView().findViewById(R.id.cl_opinion)) {
            MobclickAgent.onEvent(requireActivity(), "feedback")
            startActivity(Intent(requireActivity(), RRFeedbackActivityGX::class.java))
        }

        RxUtils.doubleClick(requireView().findViewById(R.id.rl_xy)) {
            MobclickAgent.onEvent(requireActivity(), "user_agreement")
            RRWebHelper.showWeb(requireActivity(), "user_agreement","用户协议", 1,)
        }



        RxUtils.doubleClick(requireView().findViewById(R.id.cl_privacy)) {
            MobclickAgent.onEvent(requireActivity(), "privacy")
            RRWebHelper.showWeb(requireActivity(), "privacy_agreement","隐私协议", 1,)
        }

        RxUtils.doubleClick(requireView().findViewById(R.id.rl_sdk)) {
            RRWebHelper.showWeb(requireActivity(), "sdk_list_agreement","第三方SDK列表", 1,)
        }
        RxUtils.doubleClick(requireView().findViewById(R.id.rl_detailed)) {
            RRWebHelper.showWeb(requireActivity(), "detailed_list_agreement","收集个人信息明示清单", 1,)
        }


        RxUtils.doubleClick(requireView().findViewById(R.id.tv_logout_account)) {
            // The result of this screen is handled in onActivityResult, which reacts to result
            // code 1000.
            startActivityForResult(
                Intent(requireActivity(), RRLogoutAccount1ActivityGX::class.java),
                1000
            )
        }



        RxUtils.doubleClick(requireView().findViewById(R.id.tv_exit_login)) {
            val dialog =
                ConfirmDialog(requireActivity(), "退出后不会删除任何历史数据，下次登录依然可以使用本账号，但记账提醒需要登录后重新设定")
            dialog.setOnSureListener(object : ConfirmDialog.OnSureListener {
                override fun sure() {
                    MobclickAgent.onEvent(requireActivity(), "exitLogin")
                    val params = mutableMapOf<String, String>()
                    // The current token, or "" if none is stored, is the only parameter sent to
                    // outAccount.
                    val token =  SPUtils.getInstance().getString("token","")
                    params["token"] = token
                    if (isInternetAvailable()) {
                        // The job is kept in launch1 so that onDestroyView can cancel it.
                        launch1 = CoroutineScope(Dispatchers.IO).launch {
                            try {
                                val result =  GXRetrofitClient(NEW_URL).getService().outAccount(params)
                                dismissProgressDialog()
                                if (result.code == 200) {
                                    // Clearing "phone" comes before the post below, so the
                                    // setUserInfo run by onEvent sees the logged-out state. The
                                    // server's returned token and user then replace the cached
                                    // ones.
                                    MmkvUtil.set("phone", "")
                                    SPUtils.getInstance().put("token",result.data.token)
                                    UserManager.getInstance().userBean = result.data
                                    EventBus.getDefault().post(GXFromLoginMsg(-1))
                                    // Wipes every SharedPreUtils value, including "isPush", before
                                    // afterLogout runs.
                                    SharedPreUtils.getInstance().clearAllData()
                                    afterLogout()
                                } else if (isLoginRequiredError(result.code, result.message)) {
                                    logout(requireActivity())
                                } else {
                                    showToast(result.message)
                                }
                            } catch (e: Exception) {
                                dismissProgressDialog()
                                showToast(e.toString())
                            }
                        }
                    } else {
                        dismissProgressDialog()
                        showToast("网络连接失败")
                    }
                }
            })
            dialog.show()
        }

        RxUtils.doubleClick(requireView().findViewById(R.id.cl_version)) {
            MobclickAgent.onEvent(requireActivity(), "jcgx")
            val upgradeRequest = GXUpdateRequest()
            // appSource, channel and configKey together select which stored config the server
            // returns.
            upgradeRequest.appSource = "gxjzb"
            upgradeRequest.channelName = ChannelUtil.getChannel(requireActivity())
            upgradeRequest.configKey = "version_message_info"
            if (isInternetAvailable()) {
                // The job is kept in launch so that onDestroyView can cancel it.
                launch =CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val result =  GXRetrofitClient(NEW_URL).getService().getUpdate(upgradeRequest)
                        if (result.code == 200) {
                            // configValue is itself a JSON string, parsed with Gson into
                            // GXUpdateInfoBean. A null data field or an empty configValue skips
                            // straight to the "already latest" toast.
                            if (result.data != null && !result.data.configValue.isNullOrEmpty()) {
                                val upgradeBean = Gson().fromJson(result.data.configValue,
                                    GXUpdateInfoBean::class.java)
                                // An update is offered only when status is 1 and
                                // AppSizeUtils.isUpdata says versionId is newer than the installed
                                // version name. If the parsed bean or its versionId is null,
                                // nothing is shown at all.
                                if (result.data.status == 1) {
                                    if (upgradeBean != null && upgradeBean.versionId != null) {
                                        if (AppSizeUtils.isUpdata(
                                                AppUtils.getAppVersionName(), upgradeBean.versionId!!)) {
                                            // The dialog is created and shown on the UI thread
                                            // because this block runs on Dispatchers.IO.
                                            requireActivity().runOnUiThread {
                                            versionDialog = VersionDialog(requireActivity(),
                                                upgradeBean.versionId!!, upgradeBean.versionBody!!,
                                                upgradeBean.downloadUrl!!, upgradeBean.mustUpdate!!)

                                            versionDialog!!.show()
                                            }
                                        } else {
                                            showToast("您已是最新版本")
                                        }
                                    }
                                } else {
                                    showToast("您已是最新版本")
                                }
                            } else if (isLoginRequiredError(result.code, result.message)) {
                                logout(requireActivity())
                            } else {
                                showToast("您已是最新版本")
                            }
                        } else if (isLoginRequiredError(result.code, result.message)) {
                            logout(requireActivity())
                        } else {
                            showToast("您已是最新版本")
                        }
                    } catch (e: Exception) {
                        // Every failure, including exceptions, ends in the same "already latest"
                        // toast, so the user never sees the error.
                        showToast("您已是最新版本")
                    }
                }
            } else {
                showToast("网络连接失败")
            }
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.rr_fragment_mine
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code. Any result of 1000 clears the
        // bill list, types and labels, then closes the host activity.
        if (resultCode == 1000) {
            BillUtils.setBillList(emptyList())
            BillUtils.clearBillType()
            BillUtils.clearBillLabel()
            requireActivity().finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDFromLoginMsg: GXFromLoginMsg) {
        // Tags -1 (sent by sign-out above) and 1 refresh the header. Any other tag is ignored.
        when (jDFromLoginMsg.tag) {
            -1 -> {
                setUserInfo()
            }
            1 -> {
                setUserInfo()
            }
        }
    }

    /** The cached user arrived or changed: the header shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userMsg: GXUserBeanMsg) {
        setUserInfo()
    }

    /**
     * Unregistering and cancelling here stops events and coroutine callbacks from touching a view
     * that no longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        launch1?.cancel()
        launch?.cancel()
    }
    /**
     * launch holds the version-check job and launch1 holds the sign-out job. Each is replaced on
     * every tap, so only the latest job is cancelled.
     */
    var launch: Job? = null
    var launch1: Job?= null
}
