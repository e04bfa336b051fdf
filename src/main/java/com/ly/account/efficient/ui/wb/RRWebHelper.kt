package com.ly.account.efficient.ui.wb

import android.app.Activity

object RRWebHelper {
    fun showWeb(activity: Activity, urlOrKey: String, title: String, type: Int) {
    }
}
