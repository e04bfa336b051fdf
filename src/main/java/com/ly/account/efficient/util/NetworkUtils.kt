/*
 * True only when the active network reports itself connected; having no active network counts as
 * offline.
 */
package com.ly.account.efficient.util

import android.content.Context
import android.net.ConnectivityManager
import com.ly.account.efficient.app.GXMyApplication

fun isInternetAvailable(): Boolean {
    val manager = GXMyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}
