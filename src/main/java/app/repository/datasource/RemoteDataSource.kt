/*
 * Calls the remote service for SMS codes, login and feedback, and turns each response into a
 * Success when its code is 200, or otherwise an Error wrapping an IOException. The public getSMS,
 * login and feedback wrap the matching request method in safeApiCall. Each request builds a fresh
 * GXRetrofitClient on NEW_URL. Failure messages for SMS and login, and the SMS success, are shown
 * as long toasts handed to the UI thread.
 */
package app.repository.datasource

import android.os.Handler
import android.os.Looper

import com.ly.account.efficient.bean.GXFeedbackBean
import com.ly.account.efficient.bean.GXUserBean
import com.ly.account.efficient.bean.base.GXResultData
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.util.ThreadUtils
import com.ly.account.efficient.util.safeApiCall

import java.io.IOException
import java.util.Observable

import okhttp3.RequestBody

class RemoteDataSource {
    private val handler = Handler(Looper.getMainLooper())

    suspend fun requestSMS(phoneNumber: RequestBody): GXResultData<*> {
        val response = GXRetrofitClient(NEW_URL).getService().getSMS(phoneNumber)
        // Only code 200 counts as success; any other code, for example 500, falls through to the
        // toast and Error below.
        if (response.code == 200) {
            showToast("短信发送成功")
            return GXResultData.Success(response.data)
        }
        showToast(response.message)
        return GXResultData.Error(IOException("Failed to sms${response.message}"))
    }

    suspend fun requestLogin(params: Map<String?, Any?>?): GXResultData<GXUserBean?> {

        val response = GXRetrofitClient(NEW_URL).getService().login(params)
        if (response.code == 200) {
            return GXResultData.Success(response.data)
        }
        showToast(response.message)
        return GXResultData.Error(IOException("Failed to login" + response.message))
    }

    suspend fun login(params: Map<String?, Any?>?) = safeApiCall { requestLogin(params) }

    suspend fun feedback(bean: GXFeedbackBean?) = safeApiCall { requestFeedback(bean) }
    suspend fun requestFeedback(bean: GXFeedbackBean?): GXResultData<String?> {
        val response = GXRetrofitClient(NEW_URL).getService().getFeedResult(bean)
        if (response.code == 200) {
            return GXResultData.Success(response.data)
        }
        // Unlike the SMS and login paths, a failed feedback shows no toast, and its message only
        // goes into the IOException.
        return GXResultData.Error(IOException("Failed to get feedback" + response.message))
    }

    suspend fun getSMS(phoneNumber: RequestBody) = safeApiCall { requestSMS(phoneNumber) }

    /**
     * Hands the text to ThreadUtils.runOnUiThread as a ToastRunnable, so suspend callers can show
     * it.
     */
    fun showToast(str: String) {
        ThreadUtils.runOnUiThread(ToastRunnable(str))
    }

    // 自定义Observable类
    class ObservableHolder : Observable()

    init {
        ObservableHolder()
    }
}
