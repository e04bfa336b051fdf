package app.account.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AccountTypeAdapter
import app.theme.isLoggedIn
import app.theme.isLoginRequiredError
import app.theme.logout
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
 * The user's books: pick one, delete some in edit mode, or add one through AddAccountDialog.
 */
class AccountTypeListDialog(private val activity: FragmentActivity) : DialogFragment() {
    interface OnAccountTypeListener {
        fun deleteAccountType(mType: Int)
        fun onAccountType(mType: Int)
    }

    private var listener: OnAccountTypeListener? = null
    private val adapter = AccountTypeAdapter()
    private var isEdit = false

    fun setOnAccountTypeListener(listener: OnAccountTypeListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_account_type_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recycler = view.findViewById<RecyclerView>(R.id.rv_account_type)
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            listener?.onAccountType(adapter.data[position].booksType)
            dismiss()
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            listener?.deleteAccountType(adapter.data[position].booksType)
        }
        val edit = view.findViewById<TextView>(R.id.tv_edit)
        isEdit = false
        adapter.setDeleteVisible(isEdit)
        edit.setOnClickListener {
            isEdit = !isEdit
            edit.text = if (isEdit) "完成" else "编辑"
            adapter.setDeleteVisible(isEdit)
        }
        view.findViewById<View>(R.id.tv_add_account).setOnClickListener {
            val dialog = AddAccountDialog(activity)
            dialog.setListener(object : AddAccountDialog.OnCompleteListener {
                override fun onComplete() {
                    loadData()
                }
            })
            dialog.show()
        }
        loadData()
    }

    /** The books from the server when logged in, else the local ones; the standard book is always there. */
    fun loadData() {
        if (!isLoggedIn()) {
            showBooks(BillUtils.getBillTypeList())
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = GXRetrofitClient(NEW_URL).service.getAccountTypeList(SPUtils.getInstance().getString("token"))
                if (result.code == 200) {
                    val books = result.data
                    if (books.none { it.booksType == 1 }) books.add(0, CreateAccountTypeRequst().apply { booksType = 1 })
                    showBooks(books)
                } else if (isLoginRequiredError(result.code, result.message)) {
                    logout(activity)
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }

    private fun showBooks(books: MutableList<CreateAccountTypeRequst>) {
        adapter.setNewInstance(books)
        adapter.setDeleteVisible(isEdit)
    }
}
