/*
 * Locks the app behind the privacy password stored under "pass". The typed text must match it
 * exactly, with no trimming; a match finishes this screen, and a mismatch clears the field.
 */
package com.ly.account.efficient.ui.mine

import android.os.Bundle
import android.widget.EditText
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.SharedPreUtils

/**
 * The lock at launch: the privacy password ("pass") unlocks; back leaves the app locked.
 */
class RRNumberPassActivityGX : GXBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_number_pass

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        RxUtils.doubleClick(findViewById(R.id.tv_unlock)) {
            val input = findViewById<EditText>(R.id.et_pass)
            // The stored value defaults to "", and the comparison is with the untrimmed input.
            if (input.text.toString() == SharedPreUtils.getInstance().getParam("pass", "")) {
                finish()
            } else {
                input.setText("")
                showToast("密码错误")
            }
        }
    }

    override fun onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so this screen is
        // still on top when the app returns.
        moveTaskToBack(true)
    }
}
