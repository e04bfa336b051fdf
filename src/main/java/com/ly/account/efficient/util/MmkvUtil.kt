/*
 * Stores and reads strings in the default MMKV instance; a missing key reads as an empty string.
 */
package com.ly.account.efficient.util

import com.tencent.mmkv.MMKV

object MmkvUtil {
    fun set(key: String, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key, "")
}
