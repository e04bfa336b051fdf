package com.ly.account.efficient.util

import com.ly.account.efficient.bean.base.GXResultData
import java.io.IOException

/**
 * Turns any exception the call throws into GXResultData.Error.
 */
suspend fun <T> safeApiCall(call: suspend () -> GXResultData<T>): GXResultData<T> = try {
    call()
} catch (e: Exception) {
    GXResultData.Error(IOException(e.message, e))
}
