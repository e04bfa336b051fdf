/*
 * Runs the login screen's network calls: each method starts a block through the inherited request
 * helper, calls the repository on the IO dispatcher, then posts the outcome to a LiveData field
 * for observers.
 */
package com.ly.account.efficient.vm

import app.data.remote.api.repository.JZLoginRepository
import com.ly.account.efficient.bean.GXUserBean
import com.ly.account.efficient.bean.base.GXResultData
import com.ly.account.efficient.vm.base.BaseViewModel
import okhttp3.RequestBody
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RRLoginViewModel(private val loginRepository: JZLoginRepository) : BaseViewModel() {
    val smsResult = MutableLiveData<Any>()
    val registerResult = MutableLiveData<String>()
    val loginResult = MutableLiveData<String>()
    val forgetResult = MutableLiveData<String>()
    val userResult = MutableLiveData<GXUserBean?>()


    fun getSMS(phoneNumber: RequestBody) =
        request {
            val result = withContext(Dispatchers.IO) {
                loginRepository.sendSms(phoneNumber)
            }
            // Only success posts here; any other result leaves smsResult unchanged, so observers
            // get no failure signal.
            if (result is GXResultData.Success) {
                smsResult.postValue(result.data)
            }
        }


    fun login(map: Map<String, Any>) =
        request {
            val result = withContext(Dispatchers.IO) {
                loginRepository.login(map)
            }
            if (result is GXResultData.Success) {
                userResult.postValue(result.data)
            } else {
                userResult.postValue(null)
            }
        }

}
