/*
 * Reads the installed app's versionName through the application context, giving an empty string
 * when it is unset.
 */
package com.ly.account.efficient.util

import com.ly.account.efficient.app.GXMyApplication

object AppUtils {
    /** The manifest's versionName. */
    fun getAppVersionName(): String {
        val context = GXMyApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
