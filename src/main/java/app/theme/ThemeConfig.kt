/*
 * Reads the saved theme style from default MMKV, falling back to app_Theme.
 */
package app.theme

import com.google.gson.Gson
import com.ly.account.efficient.R
import com.tencent.mmkv.MMKV

private val gson by lazy { Gson() }

val theme: Int get() = MMKV.defaultMMKV().getInt("theme", R.style.app_Theme)
