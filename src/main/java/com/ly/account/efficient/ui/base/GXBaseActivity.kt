package com.ly.account.efficient.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.theme.theme as storedTheme
import app.widget.dialog.LoadingDialog

/**
 * Applies the stored theme, sets the layout, then runs initView and initData.
 */
abstract class GXBaseActivity : AppCompatActivity() {
    abstract fun setLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(storedTheme)
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    fun showProgressDialog(resId: Int) {
        LoadingDialog.getInstance(this).setMessage(getString(resId)).show()
    }

    fun dismissProgressDialog() {
        runOnUiThread { LoadingDialog.getInstance(this).dismiss() }
    }
}
