package com.ly.account.efficient.bean

/**
 * Posted on EventBus when the cached user changes.
 */
class GXUserBeanMsg(val tag: Int)
