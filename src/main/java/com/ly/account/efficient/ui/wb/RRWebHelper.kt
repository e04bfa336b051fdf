/*
 * Opens RRWebActivityGX with a title and a URL. The URL is either given directly or first looked
 * up in the server's agreement config.
 */
package com.ly.account.efficient.ui.wb

import android.app.Activity
import android.content.Intent
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RRWebHelper {
    /**
     * Shows a page with the title: type 3 is its URL, type 1 a key whose URL the agreement config
     * gives.
     */
    fun showWeb(activity: Activity, urlOrKey: String, title: String, type: Int) {
        // Every type except 1, not only type 3, is treated as a direct URL.
        if (type != 1) {
            open(activity, urlOrKey, title)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Type 1 fetches the agreement config in a main-thread scope. The first entry
                // whose configKey equals the key supplies the URL; when none matches,
                // result.message is shown as a toast instead.
                val result = GXRetrofitClient(NEW_URL).service.getAgreementConfig()
                if (result.code == 200) {
                    val url = result.data.firstOrNull { it.configKey == urlOrKey }?.configValue
                    if (url != null) open(activity, url, title) else showToast(result.message)
                } else if (isLoginRequiredError(result.code, result.message)) {
                    logout(activity)
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }

    private fun open(activity: Activity, url: String, title: String) {
        activity.startActivity(Intent(activity, RRWebActivityGX::class.java).putExtra("url", url).putExtra("title", title))
    }
}
