/*
 * Shows the expense or income of one period for book booksType: a total, lists by name and by tag,
 * and a line chart of daily amounts. statisticsMode, billType, year, monthly, startTime and
 * endTime together form the query state. The mode and type buttons and ChooseTimeClickEvent's
 * pickers change that state and then call requestOutData. requestOutData turns the state into a
 * date range, updates the labels and fetches getBillChart; showChart then spreads the result over
 * the adapters, the chart and days. Tapping a chart point looks up its day in days and calls
 * showChartPopupRequest, which fetches that day's bills and places popupWindow above the point.
 */
package com.ly.account.efficient.ui.statistics

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.dialog.DateRangeDialog
import app.account.dialog.SelectTimeDialog
import app.adapter.TagStatisticsAdapter
import app.adapter.TypeStatisticsAdapter
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.NEW_URL
import com.ly.account.efficient.bean.GXBillChartBean
import com.ly.account.efficient.ui.base.GXBaseFragment
import com.ly.account.efficient.util.DateUtil
import com.ly.account.efficient.util.RxUtils
import com.ly.account.efficient.util.StatusBarUtil
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 统计: a period's expense or income of the standard book by name, by tag and by day.
 */
class StatisticsFragmentGX : GXBaseFragment() {
    /** 0 custom range, 1 year, 2 month. */
    var statisticsMode = 2
    /**
     * Built on first use by ChooseTimeClickEvent and then reused; each picker's listener writes
     * its choice back into the fields below.
     */
    var mSelectCustomTimeDialog: DateRangeDialog? = null
    var mSelectTimeDialog: SelectTimeDialog? = null
    /**
     * The custom-range bounds as yyyy-MM-dd, starting at the first and last day of the current
     * month; mode 0 requires both to be non-null.
     */
    var startTime: String? = DateUtil.getDayHourStr(DateUtil.firstDayOfMonth())
    var endTime: String? = DateUtil.getDayHourStr(DateUtil.lastDayOfMonth())
    /**
     * monthly is 1-based, because Calendar.MONTH counts from 0; year and monthly drive modes 1 and
     * 2.
     */
    var year = Calendar.getInstance().get(Calendar.YEAR)
    var monthly = Calendar.getInstance().get(Calendar.MONTH) + 1
    /**
     * Created in initView and reused for every chart tap, so onValueSelected and
     * showChartPopupRequest rely on initView having run.
     */
    var popupWindow: PopupWindow? = null

    /** 1 income, 2 expense. */
    var billType = 2
    /**
     * Sent as booksType in both the chart request and the detail request.
     */
    var booksType = 1
    private val typeAdapter = TypeStatisticsAdapter("")
    private val tagAdapter = TagStatisticsAdapter("")
    /**
     * The day rows behind the chart: entry i is plotted at x = i, so an entry's x is its index in
     * this list.
     */
    private var days: List<GXBillChartBean.DayStatisticsList> = emptyList()

    override fun setLayoutResId(): Int = R.layout.fragment_statistics

    override fun initView() {
        val view = requireView()
        StatusBarUtil.setPaddingSmart(requireActivity(), view.findViewById(R.id.ly_statistics_top))
        view.findViewById<RecyclerView>(R.id.rv_type).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = typeAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv_tag).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = tagAdapter
        }
        // forEachIndexed gives each button its position as the mode, so this list must stay in the
        // order 0 custom, 1 year, 2 month.
        listOf(R.id.tv_mode_custom, R.id.tv_mode_year, R.id.tv_mode_month).forEachIndexed { mode, id ->
            view.findViewById<TextView>(id).setOnClickListener {
                statisticsMode = mode
                requestOutData()
            }
        }
        view.findViewById<TextView>(R.id.tv_type_expense).setOnClickListener { billType = 2; requestOutData() }
        view.findViewById<TextView>(R.id.tv_type_income).setOnClickListener { billType = 1; requestOutData() }
        // The time label opens the picker that ChooseTimeClickEvent chooses for the current mode,
        // wired through RxUtils.doubleClick.
        RxUtils.doubleClick(view.findViewById(R.id.tv_time), ChooseTimeClickEvent(this))
        // Inflated once with no parent. Its content has its own tv_time and tv_amount, which are
        // separate from the fragment's tv_time.
        popupWindow = PopupWindow(LayoutInflater.from(requireActivity()).inflate(R.layout.popup_chart, null),
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val chart = view.findViewById<LineChart>(R.id.line_chart)
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // A null entry maps to index -1 and an index past the end of days gives null, so
                // both cases return without a popup.
                val day = days.getOrNull(e?.x?.toInt() ?: -1) ?: return
                val content = popupWindow!!.contentView
                // The detail query for that one day, with every value as a string.
                val map = mapOf("billDate" to day.billDate, "booksType" to booksType.toString(), "billType" to billType.toString())
                CoroutineScope(Dispatchers.Main).launch {
                    // Writes into the popup's own labels; the highlight's pixel position is
                    // relative to the chart. isLong false makes the popup close itself after two
                    // seconds.
                    showChartPopupRequest(map, content.findViewById(R.id.tv_time), content.findViewById(R.id.tv_amount),
                        day.totalAmount, h!!.xPx.toInt(), chart, h.yPx.toInt(), false)
                }
            }

            override fun onNothingSelected() {
            }
        })
    }

    override fun initData() {
        requestOutData()
    }

    /**
     * Fetches again when the fragment is shown, so data changed while it was hidden appears.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) requestOutData()
    }

    /** Shows the chosen period and asks getBillChart for it. */
    fun requestOutData() {
        // Without a view there are no labels to update, so nothing is requested.
        val view = view ?: return
        // Zero-pads the month, e.g. 3 becomes "03", so the dates stay in yyyy-MM-dd form.
        val month = if (monthly < 10) "0$monthly" else "$monthly"
        // Mode 1 spans the whole year. Any mode other than 0 and 1 is treated as a month, whose
        // last day comes from getActualMaximum with Calendar's 0-based month: year 2024, monthly 2
        // gives 2024-02-01 to 2024-02-29.
        val (start, end, label) = when (statisticsMode) {
            0 -> Triple(startTime!!, endTime!!, "$startTime-$endTime")
            1 -> Triple("$year-01-01", "$year-12-31", "${year}年")
            else -> Triple("$year-$month-01", "$year-$month-" +
                Calendar.getInstance().apply { set(year, monthly - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH),
                "${year}年${monthly}月")
        }
        view.findViewById<TextView>(R.id.tv_time).text = label
        // Selects the mode button at index statisticsMode and the type button matching billType;
        // all the others are deselected.
        listOf(R.id.tv_mode_custom, R.id.tv_mode_year, R.id.tv_mode_month).forEachIndexed { mode, id ->
            view.findViewById<TextView>(id).isSelected = mode == statisticsMode
        }
        view.findViewById<TextView>(R.id.tv_type_expense).isSelected = billType == 2
        view.findViewById<TextView>(R.id.tv_type_income).isSelected = billType == 1
        val params = mutableMapOf<String, Any>("booksType" to booksType, "billType" to billType,
            "startTime" to start, "endTime" to end)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A new client is made per call. Code 200 draws the chart, a login-required code
                // logs out, and anything else is shown as a toast.
                val result = GXRetrofitClient(NEW_URL).service.getBillChart(params)
                if (result.code == 200) {
                    showChart(result.data)
                } else if (isLoginRequiredError(result.code, result.message)) {
                    logout(requireActivity())
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                // Exceptions from showChart also end here as a toast, because it runs inside the
                // try; a non-numeric totalAmount in toFloat is one example.
                showToast(e.toString())
            }
        }
    }

    private fun showChart(chart: GXBillChartBean) {
        val view = view ?: return
        // billType 1 labels the total as income, and any other value labels it as expense.
        view.findViewById<TextView>(R.id.tv_total).text = (if (billType == 1) "总收入：" else "总支出：") + chart.totalAmount
        // Null lists become empty, so the adapters and days are cleared instead of keeping old
        // rows.
        typeAdapter.setList(chart.typeStatisticsList.orEmpty())
        tagAdapter.setList(chart.tagStatisticsList.orEmpty())
        // days is replaced in the same call that plots it, so a tap's index points into the list
        // that was drawn.
        days = chart.dayStatisticsList.orEmpty()
        // Each entry's x is the day's index and its y is the day's totalAmount parsed as a float.
        view.findViewById<LineChart>(R.id.line_chart).data =
            LineData(LineDataSet(days.mapIndexed { i, d -> Entry(i.toFloat(), d.totalAmount.toFloat()) }, "金额"))
    }

    /**
     * Loads the bill details for a tapped chart point and shows the popup above it. x and y are
     * relative to the line chart, which is offset by its on-screen position.
     */
    suspend fun showChartPopupRequest(
        map: Map<String, String>,
        tv_time: TextView,
        tv_amount: TextView,
        amount: String,
        x: Int,
        view: View,
        y: Int,
        isLong: Boolean
    ) {
        try {
            val service = GXRetrofitClient(NEW_URL).getService()
            val response = service.getBillDetails(map)
            // Same dispatch as requestOutData: 200 shows the popup, a login-required code logs
            // out, and other codes show a toast.
            if (response.code == 200) {
                if (response.data != null) {
                    var mGXSingleBillBean = response.data
                    // A 200 response with null data or an empty list shows no popup.
                    if (mGXSingleBillBean.size > 0) {

                        // The popup's date comes from the first returned bill; the amount is the
                        // tapped day's total passed in by the caller.
                        tv_time.text = mGXSingleBillBean[0].billDate
                        tv_amount.text = amount

                        val dm = DisplayMetrics()
                        // Screen width in pixels, used only by the right-edge check below.
                        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
                        val screenWidth = dm.widthPixels

                        // The chart's position on screen, added to the chart-relative x and y so
                        // the popup is placed in screen coordinates.
                        val lineChartCoords = IntArray(2)
                        this.view!!.findViewById<LineChart>(R.id.line_chart)
                            .getLocationOnScreen(lineChartCoords)

                        // Measuring with UNSPECIFIED gives the popup's natural size before it is
                        // shown, which the placement below needs.
                        popupWindow!!.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                        val popupHeight = popupWindow!!.contentView.measuredHeight
                        val popupWidth = popupWindow!!.contentView.measuredWidth

                        // 计算符号高度
                        val symbolHeight = dp2px(21f)

                        // Cases are tried in order, so a right-edge overflow wins over a left-edge
                        // one. In every case the popup's bottom sits at the point. Example for the
                        // centred case: chart at (0, 300), x=200, y=100, popup 120×80 gives left
                        // 0+200-10-60 = 130 and top 300+100-80 = 320.
                        when {
                            // Right edge: the popup's right side ends 10px right of the point.
                            // E.g. x=1000, popup 120 wide, screen 1080, chart at left 0: 1120 >
                            // 1080, so left is 0+1000+10-120 = 890.
                            x + popupWidth > screenWidth -> {
                                popupWindow!!.showAtLocation(
                                    view,
                                    Gravity.NO_GRAVITY,
                                    lineChartCoords[0] + x + 10 - popupWidth,
                                    lineChartCoords[1] + y - popupHeight
                                )
                            }
                            // Left edge: x cancels out, so left becomes chart left - 10 -
                            // symbolHeight. E.g. symbolHeight 58, popup 200 wide, x=30: 30+58-100
                            // = -12 < 0, so left is -68 for a chart at 0.
                            x + symbolHeight - popupWidth / 2 < 0 -> {
                                popupWindow!!.showAtLocation(
                                    view,
                                    Gravity.NO_GRAVITY,
                                    lineChartCoords[0] + x - 10 - (x + symbolHeight),
                                    lineChartCoords[1] + y - popupHeight
                                )
                            }
                            else -> {
                                //如果以上两种情况都不满足，以当前点上方中心位置为显示位置的底部中点。
                                popupWindow!!.showAtLocation(
                                    view,
                                    Gravity.NO_GRAVITY,
                                    lineChartCoords[0] + x - 10 - popupWidth / 2,
                                    lineChartCoords[1] + y - popupHeight
                                )
                            }
                        }

                        // onValueSelected passes false, so popups opened by a tap close themselves
                        // 2000 ms later unless they were dismissed earlier.
                        if (!isLong) {
                            // 如果不是长按事件，则在两秒后自动关闭弹窗
                            view.postDelayed({
                                // The popup may already be dismissed or cleared within the two
                                // seconds.
                                if (popupWindow != null) {
                                    if (popupWindow!!.isShowing) {
                                        popupWindow!!.dismiss()
                                    }
                                }
                            }, 2000)
                        }
                    }
                }
            } else if (isLoginRequiredError(response.code, response.message)) {
                logout(requireActivity())
            } else {
                showToast(response.message)
            }
        } catch (e: Exception) {
            // Any failure, including network errors, is only reported as a toast.
            showToast(e.toString())
        }
    }

    /**
     * Rounds to the nearest pixel: 21dp at density 2.75 is 57.75 + 0.5 = 58.25, giving 58.
     */
    fun dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
}
