package com.ly.account.efficient.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.widget.dialog.LoadingDialog

/**
 * A tab's fragment. The loading dialog its tab showed goes away when the fragment is shown,
 * unless the fragment shows it again while it loads.
 */
abstract class GXBaseFragment : Fragment() {
    abstract fun setLayoutResId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dismissProgressDialog()
        initView()
        initData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) dismissProgressDialog()
    }

    fun showProgressDialog(resId: Int) {
        LoadingDialog.getInstance(requireActivity()).setMessage(getString(resId)).show()
    }

    fun dismissProgressDialog() {
        val activity = activity ?: return
        activity.runOnUiThread { LoadingDialog.getInstance(activity).dismiss() }
    }
}
