/*
 * Handles a click on the remark control by showing a dialog that edits the activity's remark and
 * label. Results are stored back on the activity and shown in the remark text view.
 */
package com.ly.account.efficient.ui.home.bill

import android.widget.TextView
import app.account.dialog.InputRemarkDialog
import com.ly.account.efficient.R
import com.ly.account.efficient.util.RxUtils

class RemarkClickListener(private val activity: NewAppendBillActivityGX) : RxUtils.OnEvent {
    override fun onEventClick() {
        // The constructor receives the remark and label only on first creation.
        if (activity.mInputRemarkDialog == null) activity.mInputRemarkDialog = InputRemarkDialog(
            activity,
            activity.editRemark, activity.editLabel
        )
        activity.mInputRemarkDialog!!.setOnRemarkListener(object :
            InputRemarkDialog.OnRemarkListener {
            override fun getRemark(remark: String, tagName: String) {
                activity.editRemark = remark
                activity.editLabel = tagName
                // The label is shown directly in front of the remark, with no separator.
                activity.findViewById<TextView>(R.id.tv_remark).text = tagName + remark
            }
        })
        // Reloads the latest remark and label into the reused dialog.
        activity.mInputRemarkDialog!!.setRemarkAndLabel(activity.editRemark, activity.editLabel)
        activity.mInputRemarkDialog!!.showNow(activity.supportFragmentManager, "mInputRemarkDialog")
    }
}
