// Stand-in for MMKV (com.tencent:mmkv), whose native library has no build for a JVM host:
// the called members only, kept in a SharedPreferences file of the initialized context.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val sp: SharedPreferences) {
    fun encode(key: String, value: String?): Boolean = sp.edit().putString(key, value).commit()

    fun encode(key: String, value: Int): Boolean = sp.edit().putInt(key, value).commit()

    fun decodeString(key: String, defaultValue: String?): String? = sp.getString(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = sp.getInt(key, defaultValue)

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV =
            MMKV(checkNotNull(context) { "MMKV.initialize was not called" }
                .getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
