package com.ly.account.efficient.bean

class GXUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}

/**
 * configValue holds the JSON of a GXUpdateInfoBean; status 1 offers it.
 */
class GXUpdateBean {
    var status: Int = 0
    var configValue: String? = null
}

class GXUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
