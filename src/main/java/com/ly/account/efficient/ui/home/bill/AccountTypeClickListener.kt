/*
 * Handles a click on the account-type control of NewAppendBillActivityGX by opening a selector
 * dialog that is created once and kept on the activity. A chosen type is written back to the
 * activity's accountType and its text view, and the label and icon are refreshed.
 */
package com.ly.account.efficient.ui.home.bill

import android.widget.TextView
import app.account.dialog.AccountTypeSelectorDialog
import com.ly.account.efficient.R
import com.ly.account.efficient.util.RxUtils

class AccountTypeClickListener(private val activity: NewAppendBillActivityGX) : RxUtils.OnEvent {
    override fun onEventClick() {
        if (activity.mWCAddSelectorAccountDialog == null) {
            activity.mWCAddSelectorAccountDialog = AccountTypeSelectorDialog(activity)
        }
        // The listener is attached again on each click and before show(), so it is in place for
        // any selection.
        activity.mWCAddSelectorAccountDialog!!.setAccountTypeListener(object :
            AccountTypeSelectorDialog.AccountTypeListener {
            override fun onAccountType(type: Int) {
                activity.accountType = activity.getBooksType(type)
                activity.findViewById<TextView>(R.id.tv_select_accout).text = activity.accountType
                // The label is reset with the current billType after accountType changes.
                activity.resetLabel(activity.billType)
                activity.setAccountTypeIcon()
            }
        })
        activity.mWCAddSelectorAccountDialog!!.show()
        // The dialog is given the current account type after it is shown; the !! makes this throw
        // if accountType is still null.
        activity.mWCAddSelectorAccountDialog!!.updateBooksType(activity.getBooksTypetext(activity.accountType!!))
    }
}
