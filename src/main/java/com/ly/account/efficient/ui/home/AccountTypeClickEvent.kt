/*
 * Opens a book-type picker when the home screen's account type control is clicked, keeping one
 * dialog instance on the fragment. Picking a type writes its label into the fragment's view and
 * reloads the list: from the server when logged in and online, or from local data when logged out.
 * A delete request from the dialog is handed to the fragment's bulk delete for that type.
 */
package com.ly.account.efficient.ui.home

import android.widget.TextView
import app.account.dialog.AccountTypeListDialog
import app.theme.isLoggedIn
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.isInternetAvailable

/**
 * 选择当前账本
 */
internal class AccountTypeClickEvent(val gx: NewHomeFragmentGX) : RxUtils.OnEvent {

    override fun onEventClick() {
        // The dialog is built only on the first click and kept on the fragment, so later clicks
        // reuse the same instance.
        if (gx.mWCAccountTypeListDialog == null) {
            gx.mWCAccountTypeListDialog = AccountTypeListDialog(gx.requireActivity())
        }
        // The listener is set again on every click, replacing the one from the previous click.
        gx.mWCAccountTypeListDialog!!.setOnAccountTypeListener(object :
            AccountTypeListDialog.OnAccountTypeListener {
            override fun deleteAccountType(mType: Int) {
                gx.deleteAccountTypeAll(mType)
            }

            override fun onAccountType(mType: Int) {
                gx.view!!.findViewById<TextView>(R.id.tv_account_type).text = gx.getBooksType(mType)
                if (isLoggedIn()) {
                    // When logged in but offline, only a toast is shown, so the label already
                    // shows the new type while the list keeps the old data.
                    if (isInternetAvailable()) {
                        gx.showProgressDialog(R.string.gx_loading)
                        // Both flags are set to false before either reload runs, so a type change
                        // reloads with neither flag set.
                        gx.isRefresh = false
                        gx.isLoadMore = false
                        gx.requestData()
                    } else showToast("网络连接失败")
                } else {
                    gx.isRefresh = false
                    gx.isLoadMore = false
                    gx.refreshLocalData()
                }
            }
        })
        // showNow commits the dialog at once under this tag in the fragment's child manager.
        gx.mWCAccountTypeListDialog!!.showNow(
            gx.childFragmentManager,
            "mWCAccountTypeListDialog"
        )
    }
}
