/*
 * Runtime exception carrying a server result code and its message.
 */
package com.ly.account.efficient.api

class GXApiException(var code: Int, override var message: String) : RuntimeException()
