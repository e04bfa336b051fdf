/*
 * Shows a long toast on the main thread from any thread, using the application context.
 */
package com.ly.account.efficient.util

import android.widget.Toast
import com.ly.account.efficient.app.GXMyApplication

object ToastUtils {
    fun showLong(text: String?) {
        ThreadUtils.runOnUiThread {
            Toast.makeText(GXMyApplication.CONTEXT, text, Toast.LENGTH_LONG).show()
        }
    }
}
