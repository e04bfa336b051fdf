/*
 * Shows a yearly bill screen: the year's total expenditure, income and balance, plus a per-month
 * list for one account type. The starting year and month come from the launching intent's
 * "chooseMonth" value, and the account type comes from "accountType". The year is shared state: it
 * is read to preselect the year picker and rewritten when the user picks a new year. Both startup
 * and picker selection check connectivity, show a progress dialog and call requestData, which
 * fills the totals and the adapter on the main thread.
 */
package com.ly.account.efficient.ui.home.bill

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import app.adapter.YearBillAdapter
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXYearBill
import com.ly.account.efficient.ui.base.GXBaseActivity
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.isInternetAvailable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RRBillActivityGX : GXBaseActivity() {

    /**
     * Created in initView; initData and requestData dereference it with !!, so both need initView
     * to have run first.
     */
    var jDYearBillAapter: YearBillAdapter? = null
    /**
     * Holds only the most recent request job, so onDestroy can cancel it.
     */
    private var launch: Job? = null
    /**
     * Month without a leading zero, taken from the intent once; it labels the placeholder row when
     * a year has no bills.
     */
    var month = ""
    /**
     * Replaced by each successful response rather than appended to.
     */
    var dataList= mutableListOf<GXYearBill.YearBillList>()
    /**
     * Sent with every getYearBill call; it defaults to 1 when the intent has no extra.
     */
    var accountType = 1

    override fun setLayoutId(): Int {
        return R.layout.gx_activity_rrbill_gx
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Needs jDYearBillAapter to be non-null already, or the !! throws.
        jDYearBillAapter!!.setOnItemClickListener { _, _, _ ->

        }

        var tvChooseYear = findViewById<TextView>(R.id.tv_choose_year)
        //防抖点击事件
        RxUtils.doubleClick(tvChooseYear, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val startDate = Calendar.getInstance()
                startDate.set(1900, 0, 1)
                val endDate = Calendar.getInstance()
                endDate.set(2100, 0, 1)

                val selectedDate = Calendar.getInstance()
                // Preselects the year currently shown, so this throws NumberFormatException if
                // year is not numeric.
                selectedDate.set(year.toInt(), 0, 1)

                val pvTime = TimePickerBuilder(this@RRBillActivityGX, object :
                    OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        val pattern = "yyyy" // 定义日期格式

                        val dateFormat = SimpleDateFormat(pattern)
                        // The "yyyy" pattern keeps only the year, so any month or day the picker
                        // carries is dropped before requestData.
                        year = dateFormat.format(date!!.time)

                        var tvChooseYear = findViewById<TextView>(R.id.tv_choose_year)
                        tvChooseYear.text = year

                        if (isInternetAvailable()){
                            showProgressDialog(R.string.gx_loading)
                            requestData(year.toInt())
                        }else{
                            showToast("网络连接失败")
                        }
                    }
                })
                // Only the first flag is true, so the picker shows just the year column; the "年"
                // label is added to it below.
                pvTime.setType(booleanArrayOf(true, false, false, false, false,false))
                pvTime.setCancelText("取消")
                pvTime.setSubmitText("确定")
                pvTime.setSubCalSize(14)
                pvTime.setContentTextSize(20)
                pvTime.setTitleSize(16)
                pvTime.setTitleText("选择年份")
                // A tap outside the picker does not dismiss it; only cancel or confirm closes it.
                pvTime.setOutSideCancelable(false)
                pvTime.isCyclic(false)
                pvTime.setTitleColor(resources.getColor(R.color.gx_Fargeblue))
                pvTime.setSubmitColor(resources.getColor(R.color.gx_darkimgcolor))
                pvTime.setCancelColor(resources.getColor(R.color.gx_darkimgcolor))
                pvTime.setTitleBgColor(resources.getColor(R.color.gx_selectedColor))
                pvTime.setBgColor(resources.getColor(R.color.gx_Fargeblue))
                pvTime.setDate(selectedDate)
                pvTime.setRangDate(startDate, endDate)
                pvTime.setLabel("年", "", "", "", "", "")
                pvTime.isDialog(false)
                pvTime.isCenterLabel(false)
                pvTime.build().show()
            }
        })

    }

    override fun initView(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_year_bill).layoutManager = layoutManager
        jDYearBillAapter = YearBillAdapter()
        findViewById<RecyclerView>(R.id.rv_year_bill).adapter = jDYearBillAapter
        var chooseMonth = intent.getStringExtra("chooseMonth")
        accountType = intent.getIntExtra("accountType",1)
        // Expects "year-month" text; for example "<year>-07" gives year "<year>" and month "07". A
        // null extra throws here, and text without "-" makes split[1] throw.
        var split = chooseMonth!!.split("-")
        year = split[0]
        month = split[1]
        // Strips one leading zero, so "07" becomes "7", while "12" is kept as it is.
        if (month.substring(0,1) == "0"){
            month = month.substring(1,2)
        }
        var tvChooseYear = findViewById<TextView>(R.id.tv_choose_year)
        tvChooseYear.text = "$year"
        if (isInternetAvailable()){
            showProgressDialog(R.string.gx_loading)
            requestData(year.toInt())
        }else{
            showToast("网络连接失败")
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
    }

    /**
     * Declared here but assigned in initView before the picker or requestData reads it.
     */
    var year = ""

    fun requestData(year:Int){
        // Runs on Dispatchers.Main so the TextViews and the adapter can be touched directly after
        // the service call returns.
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {

                val response = GXRetrofitClient(NEW_URL).service.getYearBill(year, accountType)
                // Dismissed before the code check, so the dialog closes for success and business
                // errors alike; the catch block dismisses it on exceptions.
                dismissProgressDialog()
                if (response.code == 200) {
                    // 处理成功响应
                    var yearExpend = findViewById<TextView>(R.id.tv_year_expend)
                    var yearExpendDot =
                        findViewById<TextView>(R.id.tv_year_expend_dot)

                    // Each amount is split at its decimal point into two views; for example,
                    // "1234.5" shows "1234." in the main view and "5" in the dot view.
                    var expend = response.data.totalExpenditureAmount.toString()

                    if (expend.contains(".")){
                        val split = expend.split(".")
                        yearExpend.text = split[0] + "."
                        yearExpendDot.text = split[1]
                    }else{
                        yearExpend.text = expend
                    }


                    var yearIncome =
                        findViewById<TextView>(R.id.tv_year_income)
                    var yearIncomeDot =
                        findViewById<TextView>(R.id.tv_year_income_dot)


                    var income = response.data.totalIncomeAmount.toString()

                    if (income.contains(".")){

                        val split = income.split(".")
                        yearIncome.text = split[0] + "."
                        yearIncomeDot.text = split[1]
                    }else{
                        yearIncome.text = income
                    }


                    var yearBalance =
                        findViewById<TextView>(R.id.tv_year_balance)

                    var yearBalanceDot =
                        findViewById<TextView>(R.id.tv_year_balance_dot)

                    var balance = response.data.totalBalance.toString()

                    if (balance.contains(".")){
                        val split = balance.split(".")
                        yearBalance.text = split[0] + "."
                        yearBalanceDot.text = split[1]
                    }else{
                        yearBalance.text = balance
                    }

                    // Longer strings get smaller text so they fit. For example, an 11 to 15
                    // character expenditure gets 18 sp, and anything over 15 gets 15 sp. The dot
                    // view is resized only in that over-15 case.
                    if (response.data.totalExpenditureAmount.toString()
                            .length>15
                    ){
                        findViewById<TextView>(R.id.tv_year_expend).
                        setTextSize(15f)
                        findViewById<TextView>(R.id.tv_year_expend_dot).
                        setTextSize(15f)
                    }else if (response.data.totalExpenditureAmount.toString()
                            .length>10
                    ){
                        findViewById<TextView>(R.id.tv_year_expend).
                        setTextSize(18f)
                    }else{
                        findViewById<TextView>(R.id.tv_year_expend).
                        setTextSize(20f)
                    }


                    if (response.data.totalIncomeAmount.toString()
                            .length>15
                    ){
                        findViewById<TextView>(R.id.tv_year_income).
                        setTextSize(15f)
                        findViewById<TextView>(R.id.tv_year_income_dot).
                        setTextSize(15f)
                    }else if (response.data.totalIncomeAmount.toString()
                            .length>10
                    ){
                        findViewById<TextView>(R.id.tv_year_income).
                        setTextSize(18f)
                    }else{
                        findViewById<TextView>(R.id.tv_year_income).
                        setTextSize(20f)
                    }

                    // Balance uses larger sizes and higher cutoffs: over 18 characters gives 25
                    // sp, 16 to 18 gives 30 sp, and otherwise 35 sp.
                    if (response.data.totalBalance.toString()
                            .length>18
                    ){

                        findViewById<TextView>(R.id.tv_year_balance).
                        setTextSize(25f)
                    }else if (response.data.totalBalance.toString()
                            .length>15
                    ){
                        findViewById<TextView>(R.id.tv_year_balance).
                        setTextSize(30f)
                    }else{
                        findViewById<TextView>(R.id.tv_year_balance).
                        setTextSize(35f)
                    }


                    // A null or empty list is replaced by a single row for the intent's month with
                    // every amount "0", so the list is never blank.
                    if (
                        response.data.yearBillList != null &&
                        response.data.yearBillList!!.size > 0
                    ) {
                        dataList =response.data.yearBillList!!
                        jDYearBillAapter!!.setNewInstance(dataList)

                    }else{
                        dataList= mutableListOf()
                        val yearBill =
                            GXYearBill.YearBillList()
                        yearBill.month = "${month}月"
                        yearBill.incomeAmount = "0"
                        yearBill.expenditureAmount = "0"
                        yearBill.balance = "0"
                        dataList.add(yearBill)
                        jDYearBillAapter!!.setNewInstance(dataList)
                    }
                    // Called after setNewInstance in both branches to refresh the RecyclerView
                    // again.
                    jDYearBillAapter!!.notifyDataSetChanged()

                } else {

                    // 登录过期
                    if (isLoginRequiredError(response.code, response.message)) {
                        // Login-required responses end the session instead of showing the server
                        // message.
                        logout(this@RRBillActivityGX)
                    } else {
                        // 处理业务错误响应
                        showToast(response.message)
                    }
                }
            } catch (e: Exception) {
                // 处理网络异常
                dismissProgressDialog()
                // Shows the exception's toString text, class name included, as the toast.
                showToast(e.toString())
            }
        }
    }
}
