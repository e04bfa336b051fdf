/*
 * Bottom dialog that offers six account types, numbered 1 to 6. Tapping a type's row opens
 * BillTypeDetailActivityGX for that number, and tapping its add icon builds a
 * CreateAccountTypeRequst with that number and passes it to setAccountTypeRequest. That method
 * creates the type on the server or inserts it through BillUtils, depending on isLoggedIn(). On
 * success it calls the registered OnCompleteListener and closes the dialog. Register the listener
 * with setListener before a creation completes, or the caller gets no notice.
 */
package app.account.dialog

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.theme.isLoggedIn
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.CreateAccountTypeRequst
import com.ly.account.efficient.ui.home.bill.BillTypeDetailActivityGX
import com.ly.account.efficient.util.BillUtils
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddAccountDialog(private val activity: FragmentActivity) :
        BaseBottomDialog(activity) {
      /**
       * Only one listener is held. dismiss() runs inside the same listener?.let block as
       * onComplete(), so the dialog closes after a creation only if a listener is set.
       */
      private var listener: OnCompleteListener? = null
      /**
       * Assigned a fresh request on every add-icon tap just before setAccountTypeRequest is
       * called, so no fields carry over from an earlier tap.
       */
      private lateinit var accountTypeRequest: CreateAccountTypeRequst

      // Logged-in users create the account type on the server, others store it locally.
      fun setAccountTypeRequest(requst: CreateAccountTypeRequst) {
         if (isLoggedIn()) {
            // The coroutine runs on the main dispatcher, so onComplete, dismiss and the toasts all
            // execute on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
               try {
                  val service =
                          GXRetrofitClient(NEW_URL).getService()

                  val result = service.createAccountType(requst)

                  // Only code 200 counts as success. Code 400 shows the server's message as a
                  // toast, and any other code, such as 500, ends with no feedback and leaves the
                  // dialog open.
                  if (result != null && result.code == 200) {
                     listener?.let {
                        it.onComplete()
                        dismiss()
                     }
                  } else if (result.code == 400) {
                     ToastUtils.showLong(result.message)
                  }
               } catch (e: Exception) {
                  // Any exception from building the service or making the call is shown as a long
                  // toast. The toString() call turns a null message into the text "null" instead
                  // of failing.
                  ToastUtils.showLong(e.message.toString())
               }
            }
         } else {
            // The local path is synchronous: the insert finishes before the listener is notified
            // and the dialog is dismissed.
            BillUtils.insertBillType(requst)
            listener?.let {
               it.onComplete()
               dismiss()
            }
         }
      }

      /**
       * Both empty hooks of BaseBottomDialog return null with type Nothing?, so this dialog
       * supplies no empty result or state.
       */
      override fun getEmptyResult(): Nothing? {
          return null
      }

      override fun getEmptyState(): Nothing? {
          return null
      }

      override fun getLayoutId(): Int {
          return R.layout.dialog_account_stand
      }

      /**
       * Width ratio handed to BaseBottomDialog. A value of .8f asks for 80% of whatever width the
       * base class scales against.
       */
      override fun getWidthRatio(): Float {
          return .8f
      }

      /**
       * Wires the close icon and twelve handlers through RxUtils.doubleClick. These are one row
       * handler and one add handler for each type, and both map to the same number: stand 1, daily
       * 2, pet 3, business 4, family 5, financial 6.
       */
      override fun initView() {
         findViewById<ImageView>(R.id.iv_fock).setOnClickListener {
                 dismiss()
         }
         RxUtils.doubleClick(findViewById<LinearLayout>(R.id.iv_stand_account),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 // All six rows use request code 200, so the chosen type reaches
                                 // BillTypeDetailActivityGX only through the "accounttype" extra.
                                 // The activity's result is delivered to the host activity, not to
                                 // this dialog.
                                 activity.startActivityForResult(Intent(activity, BillTypeDetailActivityGX::class.java).putExtra("accounttype",1),200)
                        }
                 })
         RxUtils.doubleClick(findViewById<LinearLayout>(R.id.tv_daily_account),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 activity.startActivityForResult(Intent(activity, BillTypeDetailActivityGX::class.java).putExtra("accounttype",2),200)
                        }
                 })
         RxUtils.doubleClick(findViewById<LinearLayout>(R.id.iv_pet_account),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 activity.startActivityForResult(Intent(activity, BillTypeDetailActivityGX::class.java).putExtra("accounttype",3),200)
                        }
                 })
         RxUtils.doubleClick(findViewById<LinearLayout>(R.id.iv_business_account),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 activity.startActivityForResult(Intent(activity, BillTypeDetailActivityGX::class.java).putExtra("accounttype",4),200)
                        }
                 })
         RxUtils.doubleClick(findViewById<LinearLayout>(R.id.iv_family_account),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 activity.startActivityForResult(Intent(activity, BillTypeDetailActivityGX::class.java).putExtra("accounttype",5),200)
                        }
                 })
         RxUtils.doubleClick(findViewById<LinearLayout>(R.id.iv_financial_account),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 activity.startActivityForResult(Intent(activity, BillTypeDetailActivityGX::class.java).putExtra("accounttype",6),200)
                        }
                 })
         RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_add_stand),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                           // Type 1 here matches the "accounttype" value 1 sent by the stand row.
                           // The remaining add handlers follow the same pattern with 2 through 6.
                           accountTypeRequest = CreateAccountTypeRequst()
                          accountTypeRequest.setBooksType(1)
                          setAccountTypeRequest(accountTypeRequest)
                        }
                 })
         RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_add_daily),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                          accountTypeRequest = CreateAccountTypeRequst()
                          accountTypeRequest.setBooksType(2)
                          setAccountTypeRequest(accountTypeRequest)
                        }
                 })
         RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_add_pet),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                           accountTypeRequest = CreateAccountTypeRequst()
                           accountTypeRequest.setBooksType(3)
                           setAccountTypeRequest(accountTypeRequest)
                        }
                 })
         RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_add_business),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 accountTypeRequest = CreateAccountTypeRequst()
                                 accountTypeRequest.setBooksType(4)
                                 setAccountTypeRequest(accountTypeRequest)
                        }
                 })
         RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_add_family),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 accountTypeRequest = CreateAccountTypeRequst()
                                 accountTypeRequest.setBooksType(5)
                                 setAccountTypeRequest(accountTypeRequest)
                        }
                 })
         RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_add_financial),
                 object : RxUtils.OnEvent {
                        override fun onEventClick() {
                                 accountTypeRequest = CreateAccountTypeRequst()
                                 accountTypeRequest.setBooksType(6)
                                 setAccountTypeRequest(accountTypeRequest)
                         }
                 })
      }
      /**
       * Called after a successful server or local creation, immediately before the dialog
       * dismisses itself.
       */
      interface OnCompleteListener {
          fun onComplete()
      }
      
      /**
       * Replaces any previously set listener.
       */
      fun setListener(onClickListen: OnCompleteListener) {
          listener = onClickListen
      }
}
