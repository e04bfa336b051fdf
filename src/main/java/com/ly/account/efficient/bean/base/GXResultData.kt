package com.ly.account.efficient.bean.base

/**
 * The outcome of a repository call: the data, or the exception that ended it.
 */
sealed class GXResultData<out T> {
    data class Success<out T>(val data: T) : GXResultData<T>()
    data class Error(val exception: Exception) : GXResultData<Nothing>()
}
