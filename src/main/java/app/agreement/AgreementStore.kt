/*
 * Persists whether the privacy agreement has been accepted, as a boolean in the app_config store
 * that defaults to false.
 */
package app.agreement

import com.ly.account.efficient.util.SPUtils

/**
 * 隐私条款状态存储管理器
 */
object AgreementStore {

    var agreementStatus: Boolean
        get() = SPUtils.getInstance("app_config")
            .getBoolean("agreement_status", false)
        set(value) {
            SPUtils.getInstance("app_config").put("agreement_status", value)
        }
}
