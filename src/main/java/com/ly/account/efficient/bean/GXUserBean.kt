package com.ly.account.efficient.bean

import java.io.Serializable

data class GXUserBean(
    var token: String? = null,
    var uuid: String? = null,
    var phoneNumber: String? = null,
    var nickname: String? = null,
    var headPicture: String? = null,
    var activeDayCnt: Int = 0,
) : Serializable
