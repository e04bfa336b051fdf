/*
 * Reads and writes string and boolean entries of one named SharedPreferences file, opened in
 * private mode on the application context held in GXMyApplication.CONTEXT.
 */
package com.ly.account.efficient.util

import android.content.Context
import android.content.SharedPreferences
import com.ly.account.efficient.app.GXMyApplication

/**
 * Named SharedPreferences files of the application context.
 */
class SPUtils private constructor(name: String) {
    private val sp: SharedPreferences =
        GXMyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The elvis keeps the result non-null even if the platform call returns null.
     */
    fun getString(key: String, defaultValue: String = ""): String = sp.getString(key, defaultValue) ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = sp.getBoolean(key, defaultValue)

    /**
     * A null value removes the key, as SharedPreferences.Editor treats putString with null like
     * remove; apply writes to disk in the background.
     */
    fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /**
     * Each call builds a new wrapper; the default file "spUtils" is where the tests keep the
     * "token" key.
     */
    companion object {
        /** The application context caches the file, so each call is cheap. */
        @JvmStatic
        @JvmOverloads
        fun getInstance(name: String = "spUtils"): SPUtils = SPUtils(name)
    }
}
