/*
 * Shows its message as a long toast on the application context when run.
 */
package app.repository.datasource

import android.widget.Toast

import com.ly.account.efficient.app.GXMyApplication

class ToastRunnable(private val message: String) : Runnable {
    override fun run() {
        Toast.makeText(GXMyApplication.CONTEXT, message, Toast.LENGTH_LONG).show()
    }
}
