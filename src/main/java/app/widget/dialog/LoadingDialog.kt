package app.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.ly.account.efficient.R
import java.util.WeakHashMap

/**
 * The loading dialog; one per activity, so whoever shows it can dismiss it.
 */
class LoadingDialog private constructor(activity: Activity) : Dialog(activity) {
    private val text = TextView(activity).apply {
        setPadding(60, 40, 60, 40)
        setText(R.string.gx_loading)
    }

    init {
        setContentView(text)
    }

    fun setMessage(message: String): LoadingDialog {
        text.text = message
        return this
    }

    companion object {
        private val dialogs = WeakHashMap<Activity, LoadingDialog>()

        fun getInstance(activity: Activity): LoadingDialog = dialogs.getOrPut(activity) { LoadingDialog(activity) }
    }
}
