/*
 * Keeps loosely typed settings in the "share_data" preferences file: Boolean values are stored as
 * booleans and all other values as their string form, and each read picks its type from the
 * default passed in.
 */
package com.ly.account.efficient.util

import android.content.Context
import com.ly.account.efficient.app.GXMyApplication

/**
 * The user's settings (privacy password, push switch); cleared as a whole on logout.
 */
class SharedPreUtils private constructor() {
    private val sp = GXMyApplication.CONTEXT.getSharedPreferences("share_data", Context.MODE_PRIVATE)

    fun setParam(key: String, value: Any?) {
        val editor = sp.edit()
        // An Int such as 5 is stored as the string "5", so it must be read back with a non-Boolean
        // default and comes back as a String.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    fun getParam(key: String, defaultValue: Any): Any? = when (defaultValue) {
        is Boolean -> sp.getBoolean(key, defaultValue)
        else -> sp.getString(key, defaultValue.toString())
    }

    /**
     * Removes every key in this file.
     */
    fun clearAllData() = sp.edit().clear().apply()

    companion object {
        @JvmStatic
        fun getInstance() = SharedPreUtils()
    }
}
