package com.ly.account.efficient.util

object AppSizeUtils {
    /**
     * True when the server's version is newer: dotted versions compared part by part as numbers,
     * a missing part counting as 0, so "1.10" is newer than "1.9" and "1.0" equals "1".
     */
    fun isUpdata(localVersion: String, serverVersion: String): Boolean {
        val local = localVersion.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val server = serverVersion.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(local.size, server.size)) {
            val l = local.getOrElse(i) { 0 }
            val s = server.getOrElse(i) { 0 }
            if (s != l) return s > l
        }
        return false
    }
}
