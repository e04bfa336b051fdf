package com.ly.account.efficient.bean

/**
 * Posted on EventBus when the login state changes: -1 logged out, otherwise the fromTag of the login.
 */
class GXFromLoginMsg(val tag: Int)
