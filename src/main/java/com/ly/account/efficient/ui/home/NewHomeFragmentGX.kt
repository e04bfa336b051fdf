package com.ly.account.efficient.ui.home

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.dialog.AccountTypeListDialog
import app.adapter.BillSectionAdapter
import app.theme.isLoggedIn
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXApiResult
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXHomeBillBean
import com.ly.account.efficient.ui.base.GXBaseFragment
import com.ly.account.efficient.ui.home.bill.NewAppendBillActivityGX
import com.ly.account.efficient.ui.home.bill.RRBillActivityGX
import com.ly.account.efficient.ui.home.bill.RRBillDetailsActivityGX
import com.ly.account.efficient.util.BillUtils
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.StatusBarUtil
import com.ly.account.efficient.util.isInternetAvailable
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 首页：当前账本一个月的账单，按天分组
 */
class NewHomeFragmentGX : GXBaseFragment() {
    var mWCAccountTypeListDialog: AccountTypeListDialog? = null
    var mSelectDateDialog: SelectDateDialog? = null
    var isRefresh = false
    var isLoadMore = false

    /** The month shown, yyyy-MM. */
    var chooseMonth = ""
    var booksType = 1
    private val sections = mutableListOf<RRHomeSection>()
    private lateinit var adapter: BillSectionAdapter
    private var launch: Job? = null
    private var loaded = false

    override fun setLayoutResId(): Int = R.layout.fragment_new_home

    override fun initView() {
        val view = requireView()
        StatusBarUtil.setPaddingSmart(requireActivity(), view.findViewById(R.id.ly_home_top))
        val date = UserLoginUtils.currentDate()
        chooseMonth = "${date[0]}-${if (date[1] < 10) "0${date[1]}" else date[1]}"
        view.findViewById<TextView>(R.id.tv_home_date).text = chooseMonth
        view.findViewById<TextView>(R.id.tv_account_type).text = getBooksType(booksType)
        adapter = BillSectionAdapter(requireActivity(), sections)
        val recycler = view.findViewById<RecyclerView>(R.id.rv_home_bill)
        recycler.layoutManager = LinearLayoutManager(requireActivity())
        recycler.adapter = adapter
        adapter.setOnItemChildClickListener { _, v, position ->
            val section = adapter.data[position]
            val bill = section.userAccountBook ?: return@setOnItemChildClickListener
            when (v.id) {
                R.id.item_bill_layout -> openDetails(section.dailyBillDetail!!, bill)
                R.id.btn_delete -> deleteBill(section.dailyBillDetail!!, bill)
            }
        }
        RxUtils.doubleClick(view.findViewById(R.id.tv_home_date), ChooseMonthClickEvent(this))
        RxUtils.doubleClick(view.findViewById(R.id.tv_account_type), AccountTypeClickEvent(this))
        RxUtils.doubleClick(view.findViewById(R.id.tv_add_bill)) {
            startActivity(Intent(requireActivity(), NewAppendBillActivityGX::class.java)
                .putExtra("isAppend", 1)
                .putExtra("booksType", booksType)
                .putExtra("chooseMonth", chooseMonth))
        }
        RxUtils.doubleClick(view.findViewById(R.id.tv_year_bill)) {
            startActivity(Intent(requireActivity(), RRBillActivityGX::class.java)
                .putExtra("chooseMonth", chooseMonth)
                .putExtra("accountType", booksType))
        }
        view.findViewById<SmartRefreshLayout>(R.id.refresh_home).setOnRefreshListener {
            isRefresh = true
            isLoadMore = false
            loadData()
        }
    }

    override fun initData() {
        loadData()
        loaded = true
    }

    /** Coming back from adding, editing or deleting a bill shows the list again. */
    override fun onResume() {
        super.onResume()
        if (loaded && !isHidden) loadData()
    }

    private fun loadData() {
        if (isLoggedIn()) {
            if (isInternetAvailable()) {
                showProgressDialog(R.string.gx_loading)
                requestData()
            } else {
                finishRefresh()
                showToast("网络连接失败")
            }
        } else {
            refreshLocalData()
        }
    }

    fun requestData() {
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = GXRetrofitClient(NEW_URL).service.getMonthBill(chooseMonth, booksType)
                dismissProgressDialog()
                finishRefresh()
                if (result.code == 200) {
                    showMonth(result.data)
                } else if (isLoginRequiredError(result.code, result.message)) {
                    logout(requireActivity())
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                finishRefresh()
                showToast(e.toString())
            }
        }
    }

    fun refreshLocalData() {
        showMonth(BillUtils.getMonthBill(chooseMonth, booksType))
        finishRefresh()
    }

    private fun showMonth(bean: GXHomeBillBean?) {
        val view = view ?: return
        sections.clear()
        bean?.dailyBillDetailList?.forEach { day ->
            sections.add(RRHomeSection(true, day))
            day.userAccountBooks?.forEach { sections.add(RRHomeSection(false, day, it)) }
        }
        adapter.setList(ArrayList(sections))
        view.findViewById<TextView>(R.id.tv_month_income).text = "收入 ${bean?.totalIncomeAmount ?: "0"}"
        view.findViewById<TextView>(R.id.tv_month_expend).text = "支出 ${bean?.totalExpenditureAmount ?: "0"}"
    }

    private fun finishRefresh() {
        isRefresh = false
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_home)?.finishRefresh()
    }

    private fun openDetails(day: GXHomeBillBean.DailyBillDetail, bill: GXHomeBillBean.DailyBillDetail.UserAccountBook) {
        startActivity(Intent(requireActivity(), RRBillDetailsActivityGX::class.java)
            .putExtra("billId", bill.id)
            .putExtra("billType", bill.billType)
            .putExtra("billTypeName", bill.billTypeName)
            .putExtra("billName", bill.billName)
            .putExtra("billAmount", bill.billAmount)
            .putExtra("billDate", bill.billDate ?: day.billDate)
            .putExtra("remarks", bill.remarks)
            .putExtra("tagName", bill.tagName)
            .putExtra("accountType", getBooksType(booksType))
            .putExtra("dailyBillId", day.id)
            .putExtra("chooseMonth", chooseMonth))
    }

    private fun deleteBill(day: GXHomeBillBean.DailyBillDetail, bill: GXHomeBillBean.DailyBillDetail.UserAccountBook) {
        if (!isLoggedIn()) {
            BillUtils.deleteBill(chooseMonth, booksType, day.id, bill.id)
            refreshLocalData()
            showToast("删除成功")
            return
        }
        serverDelete({ GXRetrofitClient(NEW_URL).service.deleteBill(bill.id) }) {
            showToast("删除成功")
            requestData()
        }
    }

    /** Deletes a book on the server or locally; the standard book is shown when it was the current one. */
    fun deleteAccountTypeAll(mType: Int) {
        if (!isLoggedIn()) {
            BillUtils.deleteBillType(mType)
            afterBookDeleted(mType)
            return
        }
        serverDelete({ GXRetrofitClient(NEW_URL).service.deleteAccountType(mType.toLong()) }) { afterBookDeleted(mType) }
    }

    private fun serverDelete(request: suspend () -> GXApiResult<Any>, done: () -> Unit) {
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = request()
                if (result.code == 200) {
                    done()
                } else if (isLoginRequiredError(result.code, result.message)) {
                    logout(requireActivity())
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }

    private fun afterBookDeleted(mType: Int) {
        mWCAccountTypeListDialog?.loadData()
        if (mType == booksType) {
            booksType = 1
            requireView().findViewById<TextView>(R.id.tv_account_type).text = getBooksType(booksType)
            loadData()
        }
    }

    /** The book's name; the book becomes the one shown. */
    fun getBooksType(type: Int): String {
        booksType = type
        return BillUtils.getBooksName(type)
    }

    /** Result 101 from BillTypeDetailActivityGX: the new book becomes the current one. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 101 && data != null) {
            requireView().findViewById<TextView>(R.id.tv_account_type).text =
                getBooksType(data.getIntExtra("accounttype", 1))
            mWCAccountTypeListDialog?.loadData()
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        launch?.cancel()
    }
}
