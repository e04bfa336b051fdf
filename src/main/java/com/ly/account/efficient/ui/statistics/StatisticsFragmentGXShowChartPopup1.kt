package com.ly.account.efficient.ui.statistics

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.theme.isLoginRequiredError
import app.theme.logout
import app.theme.showToast
import com.github.mikephil.charting.charts.LineChart
import com.ly.account.efficient.R
import com.ly.account.efficient.api.GXApiResult
import com.ly.account.efficient.api.GXRetrofitClient
import com.ly.account.efficient.bean.GXSingleBillBean

/**
 * Loads the bill details for a tapped chart point and shows the popup above it. x and y are
 * relative to the line chart, which is offset by its on-screen position.
 */
suspend fun StatisticsFragmentGX.showChartPopupRequest(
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
        val service = GXRetrofitClient(1).getService()
        val response: GXApiResult<*> = service.getBillDetails(map)
        if (response.code == 200) {
            if (response.data != null) {
                var mGXSingleBillBean = response.data as List<GXSingleBillBean>
                // A 200 response with null data or an empty list shows no popup.
                if (mGXSingleBillBean.size > 0) {

                    tv_time.text = mGXSingleBillBean[0].billDate
                    tv_amount.text = amount.toString()

                    val dm = DisplayMetrics()
                    requireActivity().windowManager.defaultDisplay.getMetrics(dm)
                    val screenWidth = dm.widthPixels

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
                        x + popupWidth > screenWidth -> {
                            popupWindow!!.showAtLocation(
                                view,
                                Gravity.NO_GRAVITY,
                                lineChartCoords[0] + x + 10 - popupWidth,
                                lineChartCoords[1] + y - popupHeight
                            )
                        }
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
