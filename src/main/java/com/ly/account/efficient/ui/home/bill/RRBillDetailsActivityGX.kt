/*
 * Shows one bill's details received through Intent extras and lets the user share, edit or delete
 * it. initView copies the extras into the mutable fields below, and refreshData renders those
 * fields. initData wires the buttons. Editing opens another screen with request code 100, and
 * onActivityResult copies the returned GXSingleBillBean back into the same fields before rendering
 * again. Deleting calls the server when the user is logged in, through a coroutine held in launch1
 * and cancelled in onDestroy. Otherwise it edits the bill list stored by BillUtils and subtracts
 * the amount from the day and group totals.
 */
package com.ly.account.efficient.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.account.core.common.dialog.BaseBottomDialog
import app.theme.isLoggedIn
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.bumptech.glide.Glide
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXSingleBillBean
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.ui.home.RRSharePicActivityGX
import com.ly.account.efficient.util.BillUtils
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.StatusBarUtil
import com.ly.account.efficient.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 账单详情页
 */
class RRBillDetailsActivityGX : GXBaseActivity() {

    /**
     * Id of the single bill entry; in the offline delete it is matched against userAccountBooks
     * ids.
     */
    var billId: Long = 0
    /**
     * Holds the delete request coroutine so onDestroy can cancel it if the screen closes while the
     * request is running.
     */
    private var launch1: Job? = null
    var billTypeName: String = ""
    var billName: String? = null
    var billAmount: String = ""
    var billDate: String? = null
    var remarks: String? = null
    var tagName: String? = null
    var accountType: String? = null
    /**
     * Date key of the bill group that holds this entry; the offline delete compares it with each
     * group's date.
     */
    var chooseMonth: String? = ""
    /**
     * Id of the day record that contains this bill; the offline delete matches it against
     * dailyBillDetailList ids.
     */
    var dailyBillId: Long = 0
    /**
     * Passed through unchanged to the edit screen; it defaults to 2 when the extra is absent.
     */
    private var billType: Int = 2

    override fun setLayoutId(): Int {
        return R.layout.activity_new_bill_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 动态获取布局并设置内边距
        StatusBarUtil.setPaddingSmart(this, findViewById<LinearLayout>(R.id.rl_title))

        // 友盟统计事件
        MobclickAgent.onEvent(this, "billDetails")

        // 获取 Intent 数据
        billId = intent.getLongExtra("billId", 0)
        // The fields are filled here, before refreshData reads them at the end of this method.
        billType = intent.getIntExtra("billType", 2)
        // The billTypeName and billAmount extras must be present, because a missing one throws at
        // the !! operator; the other string extras may be null.
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        tagName = intent.getStringExtra("tagName")
        accountType = intent.getStringExtra("accountType")
        dailyBillId = intent.getLongExtra("dailyBillId", 0)
        // chooseMonth keeps its empty-string default when the extra is missing, rather than
        // becoming null.
        intent.getStringExtra("chooseMonth")?.let {
            chooseMonth = it
        }

        refreshData()
    }

    override fun initData() {
        // 返回按钮点击事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // 分享按钮
        findViewById<ImageView>(R.id.iv_share).also { shareView ->
            RxUtils.doubleClick(shareView, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // Only date, name, type name and amount go to the share screen, plus a share
                    // flag of 1.
                    val shareIntent =
                        Intent(this@RRBillDetailsActivityGX, RRSharePicActivityGX::class.java)
                    shareIntent.putExtra("billDate", billDate)
                    shareIntent.putExtra("billName", billName)
                    shareIntent.putExtra("billTypeName", billTypeName)
                    shareIntent.putExtra("billAmount", billAmount)
                    shareIntent.putExtra("share", 1)
                    startActivity(shareIntent)
                }
            })
        }

        // 编辑按钮
        findViewById<TextView>(R.id.tv_editor).also { editorView ->
            RxUtils.doubleClick(editorView, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@RRBillDetailsActivityGX, "editBill")
                    val intent = Intent(this@RRBillDetailsActivityGX, NewAppendBillActivityGX::class.java)
                    // isAppend 2 together with the ids and every displayed field hands the edit
                    // screen the full current bill.
                    intent.putExtra("isAppend", 2)
                    intent.putExtra("billId", billId)
                    intent.putExtra("dailyBillId", dailyBillId)
                    intent.putExtra("billTypeName", billTypeName)
                    intent.putExtra("billName", billName)
                    intent.putExtra("billAmount", billAmount)
                    intent.putExtra("billDate", billDate)
                    intent.putExtra("billType", billType)
                    intent.putExtra("remarks", remarks)
                    intent.putExtra("tagName", tagName)
                    intent.putExtra("chooseMonth", chooseMonth)
                    intent.putExtra("accountType", accountType)
                    // Request code 100 is the one onActivityResult checks before applying the
                    // edited bill.
                    startActivityForResult(intent, 100)
                }
            })
        }

        // 删除按钮
        findViewById<TextView>(R.id.tv_delete).also { deleteView ->
            RxUtils.doubleClick(deleteView, object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // The confirmation dialog runs the delete only from its delete() callback;
                    // closing the dialog any other way leaves the bill untouched.
                    val deleteDialog = BaseBottomDialog(this@RRBillDetailsActivityGX)
                    deleteDialog.setOnDeleteListener(object : BaseBottomDialog.OnDeleteListener {
                        override fun delete() {
                            MobclickAgent.onEvent(this@RRBillDetailsActivityGX, "deleteBill")
                            // Logged-in users delete on the server. Guests instead change the
                            // cached list, which is then written back with BillUtils.setBillList.
                            if (isLoggedIn()) {
                                deleteBill(billId)
                            } else {
                                // 未登录时直接修改本地保存的账单数据
                                BillUtils.getBillList()?.let { bills ->
                                    var isDeleted = false
                                    // Walks groups, then days, then entries, looking for the entry
                                    // whose group date, day id and bill id all match. isDeleted
                                    // stops any further matches once one entry has been removed.
                                    for (d in bills) {
                                        if (chooseMonth.equals(d.date) && !isDeleted) {
                                            val jzHomeBillBean = d.jzHomeBillBean!!
                                            val jzNewDailyBillDTOList = jzHomeBillBean.dailyBillDetailList!!
                                            for (j in jzNewDailyBillDTOList) {
                                                if (j.id == dailyBillId && !isDeleted) {
                                                    val userAccountBooks = j.userAccountBooks!!
                                                    for (a in userAccountBooks) {
                                                        if (a.id == billId && !isDeleted) {
                                                            // The type name decides which totals shrink. For
                                                            // example, a day income of "50.00" minus a bill of
                                                            // "20.00" gives "30.00", and the group's
                                                            // totalIncomeAmount drops by the same amount.
                                                            if (billTypeName == "收入") {
                                                                j.incomeAmount = BigDecimal(j.incomeAmount).subtract(BigDecimal(billAmount)).toString()
                                                                jzHomeBillBean.totalIncomeAmount = BigDecimal(jzHomeBillBean.totalIncomeAmount).subtract(
                                                                    BigDecimal(billAmount)
                                                                ).toString()
                                                            } else {
                                                                j.expenditureAmount = BigDecimal(j.expenditureAmount).subtract(BigDecimal(billAmount)).toString()
                                                                jzHomeBillBean.totalExpenditureAmount = BigDecimal(jzHomeBillBean.totalExpenditureAmount).subtract(
                                                                    BigDecimal(billAmount)
                                                                ).toString()
                                                            }
                                                            // The removal is followed right away by a break, so
                                                            // the loop does not continue over the list it just
                                                            // changed.
                                                            userAccountBooks.remove(a)
                                                            isDeleted = true
                                                            break
                                                        }
                                                    }
                                                    // 当天已无账单时移除该日记录
                                                    if (userAccountBooks.isEmpty()) {
                                                        // Drops the whole day record once its last entry is
                                                        // gone, so an empty day is not stored; the break
                                                        // leaves the day loop at once.
                                                        jzNewDailyBillDTOList.remove(j)
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The cached list is saved and the screen closes even when no
                                    // entry matched.
                                    BillUtils.setBillList(bills)
                                    showToast("删除成功")
                                    finish()
                                }
                            }
                        }
                    })
                    deleteDialog.show()
                }
            })
        }
    }

    /**
     * Sends a server delete for the given bill id and closes the screen on success. A
     * login-required response logs the user out, and any other failure shows the server message.
     */
    fun deleteBill(id: Long) {
        // With no network the method stops here and no request is made.
        if (!isInternetAvailable()) {
            dismissProgressDialog()
            showToast("网络连接失败")
            return
        }

        // Runs on the main dispatcher, so the suspending service call and the toast and finish
        // calls after it stay on the UI thread.
        launch1 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val bean = GXRetrofitClient(NEW_URL).service.deleteBill(id)
                dismissProgressDialog()
                // Only code 200 counts as success; every other code goes on to the login check or
                // the message toast.
                if (bean.code == 200) {
                    showToast("删除成功")
                    finish()
                } else {
                    if (isLoginRequiredError(bean.code, bean.message)) {
                        logout(this@RRBillDetailsActivityGX)
                    } else {
                        showToast(bean.message)
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                // Any exception thrown by the call is shown as its toString text instead of
                // crashing the screen.
                showToast(e.toString())
            }
        }
    }

    /**
     * Writes the current fields into the views. It runs after initView and again after each edit
     * result, so every view is reset on each call.
     */
    fun refreshData() {
        // 更新UI显示账单数据
        findViewById<TextView>(R.id.tv_account_type).text = accountType
        findViewById<TextView>(R.id.tv_bill_name).text = billName
        findViewById<TextView>(R.id.tv_time).text = billDate
        // billName must not be null here; its label icon is looked up by name and loaded into the
        // type image with Glide.
        val labelIcon = BillUtils.getLabelIcon(billName!!)
        Glide.with(this).load(labelIcon).into(findViewById<ImageView>(R.id.iv_type))

        val tvLabel = findViewById<TextView>(R.id.tv_label)
        val tvRemark = findViewById<TextView>(R.id.tv_remark)

        // 隐藏标签和备注
        tvLabel.visibility = View.GONE
        // Both views are hidden first, so a value cleared by an edit does not remain visible from
        // an earlier render.
        tvRemark.visibility = View.GONE
        // When both remark and tag are empty, the method returns before the remark row is made
        // visible.
        if (remarks.isNullOrEmpty() && tagName.isNullOrEmpty()) {
            return
        }

        // 显示备注和标签
        findViewById<LinearLayout>(R.id.ly_remark).visibility = View.VISIBLE
        // The tag and remark views are shown independently, so either one can appear without the
        // other.
        if (!tagName.isNullOrEmpty()) {
            tvLabel.visibility = View.VISIBLE
            tvLabel.text = tagName
        }
        if (!remarks.isNullOrEmpty()) {
            tvRemark.visibility = View.VISIBLE
            tvRemark.text = remarks
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling a null job is skipped; an unfinished delete request therefore never reaches
        // finish or a toast after destroy.
        launch1?.cancel()
    }

    /**
     * Maps a books type code to its display name. Codes 2 to 6 have their own names, and any other
     * code, such as 1 or 0, falls back to the standard book name.
     */
    private fun getBooksType(type: Int): String {
        return when (type) {
            2 -> "日常账本"
            3 -> "宠物账本"
            4 -> "生意账本"
            5 -> "家庭账本"
            6 -> "理财账本"
            else -> "标准账本"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request 100 that carries data is applied; the result code is not checked.
        if (requestCode == 100 && data != null) {
            val singleBillBean = data.getSerializableExtra("singleBillBean") as GXSingleBillBean
            // A bill type of 1 becomes the income name and any other value becomes expenditure,
            // which matches the name the offline delete compares against.
            billTypeName = if (singleBillBean.billType == 1) "收入" else "支出"
            billId = singleBillBean.id!!
            billName = singleBillBean.billName
            billAmount = singleBillBean.billAmount.toString()
            billDate = singleBillBean.billDate
            remarks = singleBillBean.remarks
            tagName = singleBillBean.tagName
            chooseMonth = singleBillBean.chooseMonth
            dailyBillId = singleBillBean.dailyBillId
            // The account type is rebuilt from the returned booksType through getBooksType, and
            // refreshData then renders all the updated fields.
            accountType = getBooksType(singleBillBean.booksType)
            refreshData()
        }
    }


}
