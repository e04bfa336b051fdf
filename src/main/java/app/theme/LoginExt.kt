/*
 * Groups the app's login helpers: a shared source tag, phone-permission checks, login-state
 * checks, logout and two network calls that refresh the stored session. checkLogin treats a cached
 * phone number as logged in. Otherwise navigateToLogin opens the phone login screen, either
 * directly or after requesting the permission that suits the Android version. loginWithWxCode and
 * fetchUserBean run on IO coroutines and write the token to SPUtils, the phone to MmkvUtil and the
 * user to UserManager. logout blanks those stores and then calls fetchUserBean.
 */
package app.theme

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.Toast

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.app.GXMyApplication
import com.ly.account.efficient.bean.GXFromLoginMsg
import com.ly.account.efficient.bean.GXUserBeanMsg
import com.ly.account.efficient.ui.login.RRLoginBindPhoneActivityGX
import com.ly.account.efficient.ui.login.RRLoginPhoneActivityGX
import com.ly.account.efficient.util.MmkvUtil
import com.ly.account.efficient.util.SPUtils
import com.ly.account.efficient.util.SharedPreUtils
import com.ly.account.efficient.util.ThreadUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent

import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Starts at 1. loginWithWxCode reads it through getFromTag to tag the bind-phone screen and the
 * login event, so setFromTag must run before a WeChat login begins.
 */
private var fromTag = 1

fun getFromTag() = fromTag

fun setFromTag(tag: Int) {
    fromTag = tag
}

val PHONE_STATE_PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_STATE)
val PHONE_NUMBERS_PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_NUMBERS)

/**
 * resolveRefs is true, so an attribute pointing at another attribute is followed to a final
 * resource; the receiver is overwritten as the result holder.
 */
fun TypedValue.resolveResourceId(@AttrRes attr: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(attr, this, true)
    return resourceId
}

fun Context.getColorCompat(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

fun View.getViewColor(@ColorRes resId: Int): Int {
    return context.getColorCompat(resId)
}

/**
 * The cast only ever sees the view the listener was set on, so it holds for T.
 */
fun <T : View> T.setClickAction(block: (T) -> Unit) {
    setOnClickListener {
        block(it as T)
    }
}

/**
 * The fromTag parameter shadows the global tag and defaults to 0. The callback runs only when
 * logged in; otherwise login starts, false is returned and the callback is dropped.
 */
fun FragmentActivity.checkLogin(fromTag: Int = 0, callback: (() -> Unit)? = null): Boolean {
    return if (isLoggedIn()) {
        callback?.invoke()
        true
    } else {
        navigateToLogin(this, fromTag)
        false
    }
}

fun navigateToLogin(context: FragmentActivity, fromTag: Int) {
    if (hasPhonePermission(context)) {
        startPhoneLoginActivity(context, fromTag)
    } else {
        requestPhonePermissionsAndLogin(context, fromTag)
    }
}

/**
 * Only a non-empty cached phone counts; the token is not checked.
 */
fun isLoggedIn(): Boolean {
    return isPhoneCached()
}

/**
 * True only for code 501 with exactly that message.
 */
fun isLoginRequiredError(code: Int, message: String): Boolean {
    return code == 501 && !message.isNullOrEmpty() && message == "请先登录"
}

/**
 * Credentials and user are cleared before the -1 event, so listeners see a logged-out state.
 * fetchUserBean runs last and, with the token now blank, sends an empty map.
 */
fun logout(activity: Activity?) {
    SPUtils.getInstance().put("token", "")
    MmkvUtil.set("phone", "")
    UserManager.getInstance().userBean = null
    EventBus.getDefault().post(GXFromLoginMsg(-1))
    SharedPreUtils.getInstance().clearAllData()
    showToast("登录失效，请重新登录")
    fetchUserBean()
}

fun isPhoneCached(): Boolean {
    return !MmkvUtil.getString("phone").isNullOrEmpty()
}

/**
 * Posts to the UI thread so IO coroutines can call it, using the application context.
 */
fun showToast(text: String) {
    ThreadUtils.runOnUiThread {
        Toast.makeText(GXMyApplication.CONTEXT, text, Toast.LENGTH_LONG).show()
    }
}

/**
 * Below API 23 permissions are granted at install, so true. API 30 and up checks
 * READ_PHONE_NUMBERS, and older versions check READ_PHONE_STATE, the same split
 * getPhonePermissions uses.
 */
fun hasPhonePermission(context: Context): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
        } else {
            context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        }
    } else {
        true
    }
}

fun getPhonePermissions(): Array<String> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        PHONE_NUMBERS_PERMISSIONS
    } else {
        PHONE_STATE_PERMISSIONS
    }
}

fun startPhoneLoginActivity(context: FragmentActivity, fromTag: Int) {
    context.startActivity<RRLoginPhoneActivityGX>("fromTag" to fromTag)
}

/**
 * requestEach emits one result per permission; each array holds one, so the login screen opens
 * once, with fromTag passed in both branches.
 */
fun requestPhonePermissionsAndLogin(context: FragmentActivity, fromTag: Int) {
    RxPermissions(context)
        .requestEach(*getPhonePermissions())
        .subscribe { permission ->
            if (permission.granted) {
                startPhoneLoginActivity(context, fromTag)
            } else {
                context.startActivity<RRLoginPhoneActivityGX>("fromTag" to fromTag)
            }
        }
}

/**
 * Requires eleven digits with a leading 1 and a second digit from 3 to 9: "13812345678" passes,
 * "12812345678" fails. A null input makes matcher throw, which is caught as false.
 */
fun isValidPhone(phone: String?): Boolean {
    return try {
        val pattern = Pattern.compile("^1[3-9]\\d{9}$")
        pattern.matcher(phone).matches()
    } catch (e: Exception) {
        false
    }
}

fun loginWithWxCode(context: Activity, code: String) {
    val map = mutableMapOf<String, String>()
    map["reqAppSource"]="gxjzb"
    val obj = mutableMapOf<String, String>()
    obj["code"]=code
    // Not tied to the activity's lifecycle.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            MobclickAgent.onEvent(context, "vxLogin")
            val result = GXRetrofitClient(NEW_URL).getService().wxAuth(map,obj)
            if (result.code == 200 && result.data != null) {
                val res = result.data
                // Without a token, the returned uuid and current tag go to the bind-phone screen
                // instead of storing a session.
                if(res.token.isNullOrEmpty()){
                    context.startActivity<RRLoginBindPhoneActivityGX>(
                            "wxLoginUuid" to res.uuid,
                            "fromTag"  to getFromTag()
                    )
                    context.finish()
                }else{
                    // The session is stored before the events, so receivers find the user, token
                    // and phone set.
                    UserManager.getInstance().userBean = res
                    SPUtils.getInstance().put("token", res.token)
                    MmkvUtil.set("phone", res.phoneNumber)
                    context.finish()
                    EventBus.getDefault().post(GXFromLoginMsg(getFromTag()))
                    EventBus.getDefault().post(GXUserBeanMsg(12))
                }
            }else{
                // Shows the server message, or a fixed text when none.
                showToast(result?.message?:"微信登录失败")
            }
        } catch (e: Exception) {
           showToast("微信登录失败")
        }
    }
}

/**
 * 获取用户信息
 */
fun fetchUserBean() {
    //获取信息 先同步token
    val map = mutableMapOf<String, String>()
    // With a blank token the map stays empty.
    val token = SPUtils.getInstance().getString("token", "")
    if (token.isNotEmpty()) {
        map["token"] = token
    }

    CoroutineScope(Dispatchers.IO).launch {
        try {
            val result = GXRetrofitClient(NEW_URL).getService().getToken(map)
            // Replaces token and user; a non-200 reply leaves the stored session unchanged.
            if (result.code == 200 && result.data != null) {
                SPUtils.getInstance().put("token", result.data.token)
                UserManager.getInstance().userBean = result.data
            }
        } catch (e: Exception) {
            showToast(e.toString())
        }
    }
}
