/*
 * Shows the historical events for the current month and day in a pull-to-refresh list. initView
 * sets up the refresh layout, the date label and the RecyclerView adapter. initData starts a
 * main-dispatcher coroutine that requests entries by month and day; when the response message is
 * "ok", it replaces the adapter's rows. Pulling down repeats the same load, the job's completion
 * ends the refresh animation, and destroying the view cancels the job.
 */
package com.ly.account.efficient.ui.home

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TodayHistoryAdapter
import com.ly.account.efficient.ui.home.UserLoginUtils
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.api.TODAY_HISTORY_URL
import com.ly.account.efficient.ui.base.GXBaseFragment
import com.ly.account.efficient.util.StatusBarUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 历史上的今天
 * */
class ToDayFragment : GXBaseFragment() {

    var todayHistoryAdapter: TodayHistoryAdapter? = null
    /**
     * Read once, when the fragment is created. Index 1 is used as the month and index 2 as the
     * day, both for the request and for the label.
     */
    private var cDate: IntArray? = UserLoginUtils.currentDate()//获取当前年月日

    /**
     * Keeps the most recent load job so onDestroyView can cancel it. Each new load replaces the
     * reference.
     */
    var launch1: Job? = null
    override fun initData() {
        getRateList()
    }

    private fun getRateList() {
        requireView().findViewById<SmartRefreshLayout>(R.id.yc1).autoRefresh()
        launch1 = CoroutineScope(Dispatchers.Main).launch {
            // If the request throws, the coroutine returns before touching the adapter, so the
            // previous rows stay. The job still completes, so the spinner is still stopped.
            val result = try {
                val params = HashMap<String, Any>()
                params["appkey"] = "YOUR_APP_KEY"
                params["month"] = cDate!![1]
                params["day"] = cDate!![2]
                GXRetrofitClient(TODAY_HISTORY_URL).getService().getTodayHistoryList(params)
            } catch (e: Exception) {
                // request failed: keep the current list
                return@launch
            }
            try {
                // Only a message equal to "ok" replaces the list. Any other message leaves the old
                // rows.
                if (result.msg == "ok") {
                    // The safe call means results are dropped if initView has not created the
                    // adapter yet.
                    todayHistoryAdapter?.setList(result.result)
                }
            } catch (e: Exception) {
                // ignore errors while updating the list
            }
        }
        // invokeOnCompletion fires after success, failure or cancellation. The view may already be
        // null by then, hence the safe calls.
        launch1?.invokeOnCompletion { view?.findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh() }
    }

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.yc1).setEnableRefresh(true) //是否启用下拉刷新功能
        requireView().findViewById<SmartRefreshLayout>(R.id.yc1).setEnableLoadMore(false) //是否启用加载更多功能
//刷新和加载监听
        requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-down reruns the whole load, which launches a new coroutine.
                initData()
            }
        })
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top))
        requireView().findViewById<TextView>(R.id.tv_today_history_date).text = "${cDate!![1]}月${cDate!![2]}日"
        requireView().findViewById<RecyclerView>(R.id.tv_today_history_recycler).layoutManager = LinearLayoutManager(requireActivity())
        todayHistoryAdapter = TodayHistoryAdapter()
        requireView().findViewById<RecyclerView>(R.id.tv_today_history_recycler).adapter = todayHistoryAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling keeps a late response from updating the adapter after the view is gone.
        launch1?.cancel()
    }

    override fun setLayoutResId(): Int {
        // layout resource of this fragment
        return R.layout.fragment_today
    }
}
