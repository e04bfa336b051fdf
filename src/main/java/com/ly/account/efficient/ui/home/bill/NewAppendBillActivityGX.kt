/*
 * Creates a new bill or edits an existing one, keeping the form's choices in fields that save
 * reads at the end. initView fills these fields either from the edit extras or with defaults for
 * today, sets up the four-column category grid and calls resetLabel for the starting type. The
 * type buttons call resetLabel again, and clicking a grid cell sets billName. save checks the
 * amount and category and builds a GXSingleBillBean. When the user is logged out, the bean is
 * stored through BillUtils; otherwise it is sent to the server. Either way, success returns the
 * bean with RESULT_OK.
 */
package com.ly.account.efficient.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.dialog.AccountTypeSelectorDialog
import app.account.dialog.InputRemarkDialog
import app.account.dialog.SelectTimeDialog
import app.adapter.BillLabelAdapter
import app.theme.isLoggedIn
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXBillLabelBean
import com.ly.account.efficient.bean.GXSingleBillBean
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.BillUtils
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.isInternetAvailable
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 记一笔 (isAppend 1) or edit a bill (isAppend 2, with the extras of RRBillDetailsActivityGX).
 */
class NewAppendBillActivityGX : GXBaseActivity() {
    var mWCAddSelectorAccountDialog: AccountTypeSelectorDialog? = null
    var mSelectTimeDialog: SelectTimeDialog? = null
    var mInputRemarkDialog: InputRemarkDialog? = null
    /**
     * The account book as its display name; getBooksTypetext turns it into the book number stored
     * in the bean.
     */
    var accountType: String? = null

    /** 1 income, 2 expense. */
    var billType = 2
    /**
     * Always in "year-MM-dd" form, because initView splits it on "-" and save takes its first
     * seven characters as the month.
     */
    var billDate: String? = null
    var editRemark = ""
    var editLabel = ""
    private var billName: String? = null
    private var isAppend = 1
    /**
     * Stays null when appending, so the saved bean carries no id.
     */
    private var billId: Long? = null
    private var dailyBillId: Long = 0
    /**
     * Together with oldBooksType, this records where the edited bill was kept locally, so that
     * copy can be deleted even if the date or book has changed.
     */
    private var oldMonth: String? = null
    private var oldBooksType = 1
    private lateinit var labelAdapter: BillLabelAdapter

    override fun setLayoutId(): Int = R.layout.activity_new_append_bill

    override fun initView(savedInstanceState: Bundle?) {
        isAppend = intent.getIntExtra("isAppend", 1)
        if (isAppend == 2) {
            billId = intent.getLongExtra("billId", 0)
            dailyBillId = intent.getLongExtra("dailyBillId", 0)
            // Any type name other than 收入, including a missing one, makes the bill an expense (2).
            billType = if (intent.getStringExtra("billTypeName") == "收入") 1 else 2
            billName = intent.getStringExtra("billName")
            findViewById<EditText>(R.id.et_amount).setText(intent.getStringExtra("billAmount"))
            billDate = intent.getStringExtra("billDate")
            editRemark = intent.getStringExtra("remarks") ?: ""
            editLabel = intent.getStringExtra("tagName") ?: ""
            // A missing accountType extra falls back to the name of book 1.
            accountType = intent.getStringExtra("accountType") ?: getBooksType(1)
            oldMonth = intent.getStringExtra("chooseMonth")
            oldBooksType = getBooksTypetext(accountType!!)
        } else {
            // Without a booksType extra, a new bill goes into book 1.
            accountType = getBooksType(intent.getIntExtra("booksType", 1))
            val today = java.util.Calendar.getInstance()
            // Calendar months count from 0, so March 7 becomes month field 03 and day 07 after the
            // +1 and the zero padding.
            billDate = String.format("%d-%02d-%02d", today.get(java.util.Calendar.YEAR),
                today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH))
        }
        // Destructuring takes the first three parts, so billDate must contain at least two dashes.
        val (year, month, day) = billDate!!.split("-")
        findViewById<TextView>(R.id.tv_time).text = "${year}年${month}月${day}日"
        // The label and the remark are shown run together, with no separator between them.
        findViewById<TextView>(R.id.tv_remark).text = editLabel + editRemark
        findViewById<TextView>(R.id.tv_select_accout).text = accountType
        setAccountTypeIcon()
        labelAdapter = BillLabelAdapter(this)
        val labels = findViewById<RecyclerView>(R.id.rv_bill_label)
        labels.layoutManager = GridLayoutManager(this, 4)
        labels.adapter = labelAdapter
        labelAdapter.setOnItemClickListener { _, _, position ->
            billName = labelAdapter.data[position].billName
            findViewById<TextView>(R.id.tv_selected_bill).text = billName
        }
        // This call must come after labelAdapter is assigned, because resetLabel fills that
        // lateinit adapter.
        resetLabel(billType)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_expense).setOnClickListener { resetLabel(2) }
        findViewById<TextView>(R.id.tv_income).setOnClickListener { resetLabel(1) }
        RxUtils.doubleClick(findViewById(R.id.tv_time), DateClickListener(this))
        RxUtils.doubleClick(findViewById(R.id.tv_remark), RemarkClickListener(this))
        RxUtils.doubleClick(findViewById(R.id.tv_select_accout), AccountTypeClickListener(this))
        RxUtils.doubleClick(findViewById(R.id.tv_save)) { save() }
    }

    /** Shows the categories of that bill type; a chosen category of the other type is dropped. */
    fun resetLabel(type: Int) {
        billType = type
        val labels = if (type == 1) BillUtils.incomeLabels else BillUtils.expenseLabels
        // The labels are a map, so "in" checks billName against its keys; an expense category is
        // cleared on a switch to income, while an edited bill's own category is kept.
        if (billName !in labels) billName = null
        // Each map entry becomes one grid cell, built from its key and value, in the map's
        // iteration order.
        labelAdapter.setNewInstance(labels.map { GXBillLabelBean(it.key, it.value) }.toMutableList())
        findViewById<TextView>(R.id.tv_selected_bill).text = billName ?: ""
        findViewById<TextView>(R.id.tv_expense).isSelected = type == 2
        findViewById<TextView>(R.id.tv_income).isSelected = type == 1
    }

    fun setAccountTypeIcon() {
        // Book numbers 2 to 6 get their own icons; book 1 and any unknown name get icon_starbooks.
        val icon = when (getBooksTypetext(accountType ?: "")) {
            2 -> R.mipmap.icon_routine
            3 -> R.mipmap.icon_pet
            4 -> R.mipmap.icon_life
            5 -> R.mipmap.icon_family
            6 -> R.mipmap.icon_finance
            else -> R.mipmap.icon_starbooks
        }
        findViewById<ImageView>(R.id.iv_account_icon).setImageResource(icon)
    }

    fun getBooksType(type: Int): String = BillUtils.getBooksName(type)

    /** The book of that name, 1 for an unknown one. */
    fun getBooksTypetext(text: String): Int = (2..6).firstOrNull { BillUtils.getBooksName(it) == text } ?: 1

    private fun save() {
        val amount = findViewById<EditText>(R.id.et_amount).text.toString().trim()
        // Empty, non-numeric, zero and negative amounts all get the same toast; "0.00" has signum
        // 0 and is rejected, while "12.5" passes.
        if (amount.isEmpty() || amount.toBigDecimalOrNull() == null || BigDecimal(amount).signum() <= 0) {
            showToast("请输入金额")
            return
        }
        if (billName.isNullOrEmpty()) {
            showToast("请选择类别")
            return
        }
        val bean = GXSingleBillBean()
        bean.id = billId
        bean.dailyBillId = dailyBillId
        bean.billType = billType
        bean.billName = billName
        // toPlainString keeps exponent form out of the stored amount; an entry of "1E+3" is saved
        // as "1000".
        bean.billAmount = BigDecimal(amount).toPlainString()
        bean.billDate = billDate
        bean.remarks = editRemark
        bean.tagName = editLabel
        bean.booksType = getBooksTypetext(accountType!!)
        // The first seven characters of "year-MM-dd" give the "year-MM" month key.
        bean.chooseMonth = billDate!!.substring(0, 7)
        if (!isLoggedIn()) {
            // When editing offline, the entry stored under the old month and book is removed
            // before the bean is saved. If no chooseMonth extra came in, the new month is used in
            // its place.
            if (isAppend == 2) BillUtils.deleteBill(oldMonth ?: bean.chooseMonth!!, oldBooksType, dailyBillId, billId!!)
            BillUtils.saveBill(bean)
            finishWith(bean)
            return
        }
        // The network is checked only on the logged-in path; local saving needs no connection.
        if (!isInternetAvailable()) {
            showToast("网络连接失败")
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = GXRetrofitClient(NEW_URL).service
                // Editing sends the bean with putBillDetails, and appending sends it with
                // saveSingleBill.
                val result = if (isAppend == 2) service.putBillDetails(bean) else service.saveSingleBill(bean)
                if (result.code == 200) {
                    finishWith(bean)
                } else if (isLoginRequiredError(result.code, result.message)) {
                    logout(this@NewAppendBillActivityGX)
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }

    private fun finishWith(bean: GXSingleBillBean) {
        showToast("保存成功")
        // The caller receives the saved bean under "singleBillBean".
        setResult(RESULT_OK, Intent().putExtra("singleBillBean", bean))
        finish()
    }
}
