package app.theme

import com.ly.account.efficient.bean.GXUserBean
import com.ly.account.efficient.bean.GXUserBeanMsg
import org.greenrobot.eventbus.EventBus

/**
 * The cached user of this run.
 */
class UserManager private constructor() {
    var userBean: GXUserBean? = null

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Run after an account has logged out: listeners of the cached user refresh.
 */
fun afterLogout() {
    showToast("已退出登录")
    EventBus.getDefault().post(GXUserBeanMsg(2))
}
