package com.ly.account.efficient.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The UMENG_CHANNEL meta-data of the manifest, "official" without one. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: "official"
    }
}
