/*
 * Response envelope whose apiData() returns data for code 200, else throws GXApiException.
 */
package com.ly.account.efficient.api

data class GXApiResult<T>(
    val code: Int,
    val message: String,
    var data: T,
) {
    fun apiData(): T? {
        if (code != 200) {
            throw GXApiException(code, message)
        } else {
            return data
        }
    }
}
