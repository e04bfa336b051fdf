package com.app.base.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Offers a newer version; 立即更新 opens its download page. A must-update cannot be dismissed.
 */
class VersionDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(!mustUpdate)
        setCanceledOnTouchOutside(!mustUpdate)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(context).apply { text = "发现新版本 $versionId" })
        root.addView(TextView(context).apply { text = versionBody })
        root.addView(Button(context).apply {
            text = "立即更新"
            setOnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) }
        })
        if (!mustUpdate) root.addView(Button(context).apply { text = "以后再说"; setOnClickListener { dismiss() } })
        setContentView(root)
    }
}
