/*
 * Shows a bottom sheet listing account book types and reports the tapped entry's booksType to a
 * listener. initView fills the list from the server when logged in, or from BillUtils otherwise.
 * It then shares accountTypes with the adapter, and the click handler indexes into that same list.
 * booksType holds the entry to highlight; a value set before the server list arrives is applied
 * once loading finishes.
 */
package app.account.dialog

import android.animation.AnimatorSet
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AccountTypeSelectAdapter
import app.theme.isLoggedIn
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.CreateAccountTypeRequst
import com.ly.account.efficient.util.BillUtils
import com.ly.account.efficient.util.SPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Bottom dialog listing account types. It reports the chosen booksType through AccountTypeListener.
 */
class AccountTypeSelectorDialog(activity: FragmentActivity) : BaseBottomDialog(activity) {


    interface AccountTypeListener {
        fun onAccountType(accountType: Int)
    }

    var adapter: AccountTypeSelectAdapter? = null
    var accountTypes: MutableList<CreateAccountTypeRequst> = mutableListOf();
    private var accountTypeListener: AccountTypeListener? = null
    /**
     * Defaults to 1, the same booksType that initView guarantees the server-backed list contains.
     */
    var booksType= 1;

    /**
     * Stores the type always but highlights it only when the list already has entries; otherwise
     * the stored value is highlighted at the end of the logged-in load in initView.
     */
    fun updateBooksType(type:Int) {
        this.booksType = type;
        if(adapter != null && this.accountTypes != null){
            if(this.accountTypes.size>0) {
                adapter!!.setSelectedType(booksType)
            }
        }

    }

    /**
     * The background behind the sheet is dimmed to 0.8.
     */
    override fun getDimAmount(): Float {
        return 0.8f
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_select_accout_type_layout
    }

    /**
     * The adapter is created before any loading, so the later adapter!! calls in the coroutine and
     * in the click handler find it set.
     */
    override fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        adapter = AccountTypeSelectAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.ry_selector)
        recyclerView.adapter = adapter

        if(isLoggedIn()){
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val gXRetrofitClient = GXRetrofitClient(NEW_URL)
                    val service = gXRetrofitClient.service
                    // The token saved under the "token" key goes with the request.
                    val response = service.getAccountTypeList(SPUtils.getInstance().getString("token"))
                    if (response != null) {
                        // Any other response code leaves the list empty and shows no message.
                        if (response.code == 200) {
                            val serverTypes = response.data
                          if(!serverTypes.isNullOrEmpty()){
                              // accountTypes now refers to the server's list, so the insertion
                              // below changes that same list.
                              accountTypes = serverTypes;
                              var hasStandardBook = false;
                              // Checks every entry for booksType 1. For example, a server list
                              // with types 2 and 3 gets a type 1 entry inserted at index 0, giving
                              // 1, 2, 3.
                              for(index in 0..accountTypes.size-1){
                                  val accountType = accountTypes[index];
                                  if(accountType.booksType == 1){
                                      hasStandardBook=true;
                                  }
                              }
                                // make sure the default books type is always offered
                                if(!hasStandardBook) {
                                    var requst = CreateAccountTypeRequst();
                                    requst.booksType = 1;
                                    // The inserted default entry has isshowDeleta set to false.
                                    requst.isshowDeleta = false;
                                    accountTypes.add(0, requst)
                                }
                                adapter!!.setNewInstance(accountTypes)
                            } else {
                                // An empty or missing server list still yields exactly one entry,
                                // booksType 1.
                                var requst = CreateAccountTypeRequst();
                                requst.booksType = 1;
                              requst.isshowDeleta = false;
                                accountTypes.add(requst)
                                adapter!!.setNewInstance(accountTypes)
                            }
                            // Highlighting runs only after the adapter has the new list, so a type
                            // chosen earlier through updateBooksType takes effect here.
                            if (adapter != null && accountTypes != null) {
                                if (accountTypes.size > 0) {
                                    adapter!!.setSelectedType(booksType)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in the request or its handling shows the exception text as a
                    // toast.
                    showToast(e.toString())
                }

            }
        } else {
            // Logged-out users get the local list, with no type 1 insertion and no highlight call.
            accountTypes =  BillUtils.getBillTypeList()
            adapter!!.setNewInstance(accountTypes)
        }

        // The position indexes accountTypes, which is the list last handed to the adapter in each
        // branch.
        adapter!!.setOnItemClickListener { _, _, position ->
            adapter!!.setSelectedType(accountTypes[position].booksType)
            // Without a listener the row is only highlighted and the dialog stays open.
            accountTypeListener?.let {
                it.onAccountType(accountTypes[position].booksType)
                dismiss()
            }
        }

    }

    fun setAccountTypeListener(onClickListen: AccountTypeListener) {
        accountTypeListener = onClickListen
    }

    override fun getEnterAnimator(): AnimatorSet? {
       return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

}
