package com.ly.account.efficient.vm

import app.data.remote.api.repository.JZLoginRepository
import com.ly.account.efficient.bean.GXUserBean
import com.ly.account.efficient.bean.base.GXResultData
import com.ly.account.efficient.vm.base.BaseViewModel
import u7229u98b1.u8c9cu77e1u98b1
import u7c72u8836u9c45u77e1.u7ac8u77e1u8836u9b1au9c45.u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45
import u9b1au8836u77e1u7cf4.u8836u9c45u9f15.u7c3eu7675u9dd9u77e1u7c3e
import u9b1au8836u77e1u7cf4.u8836u9c45u9f15.糴蠶竈颱癵籲鼕癵簾

class RRLoginViewModel(private val JZLoginRepository: JZLoginRepository) : BaseViewModel() {
    val smsResult = u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45<Any>()
    val registerResult = u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45<String>()
    val loginResult = u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45<String>()
    val forgetResult = u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45<String>()
    val userResult = u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45<GXUserBean?>()


    fun getSMS(phoneNumber: u8c9cu77e1u98b1) =
        request {
            val result = 糴蠶竈颱癵籲鼕癵簾(u7c3eu7675u9dd9u77e1u7c3e.鬚鬚鷙貜籲()) {
                JZLoginRepository.sendSms(phoneNumber)
            }
            // Only a success is posted. On any other result, smsResult keeps its previous value
            // and observers receive nothing.
            if (result is GXResultData.Success) {
                smsResult.貜鬚鷙(result.data)
            }
        }


    fun login(map: Map<String, Any>) =
        request {
            val result = 糴蠶竈颱癵籲鼕癵簾(u7c3eu7675u9dd9u77e1u7c3e.鬚鬚鷙貜籲()) {
                JZLoginRepository.login(map)
            }
            // Every outcome is posted: the user data on success and null otherwise. Observers of
            // userResult must therefore treat null as a failed login.
            if (result is GXResultData.Success) {
                userResult.貜鬚鷙(result.data)
            } else {
                userResult.貜鬚鷙(null)
            }
        }

}
