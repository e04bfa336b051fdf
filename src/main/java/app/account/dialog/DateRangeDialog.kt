/*
 * Bottom-sheet dialog for picking a date range with year, month and day wheels, returning the
 * start and end as dash-separated year-month-day strings. The start and end labels act as a
 * toggle; their selected state decides which of startTime or endTime each wheel change rewrites,
 * through updateDateText. updateDayCount must run before the day wheel's value is set, because it
 * sizes the wheel to the chosen month. On confirm, the range is checked to be increasing and at
 * most twelve months by monthsBetween before the listener gets it and the dialog closes.
 */
package app.account.dialog

import android.animation.AnimatorSet
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ly.account.efficient.R
import com.ly.account.efficient.util.DateUtil
import com.ly.account.efficient.util.ToastUtils
import com.shawnlin.numberpicker.NumberPicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateRangeDialog(val activity: FragmentActivity) : BaseBottomDialog(activity) {

    /**
     * Stays null until setDateListener is called; while null, the confirm button does nothing and
     * the dialog stays open.
     */
    private var dateListener: OnDateSelectedListener? = null
    /**
     * Compared on confirm after stripping dashes and parsed as yyyy-MM-dd, so it must hold only
     * digits and dashes in that order.
     */
    private var startTime: String? = null
    private var endTime: String? = null

    override fun getLayoutId(): Int = R.layout.dialog_date_range

    override fun initView() {
        setCancelable(true)
        this.setCanceledOnTouchOutside(true)
        // Marks the start side as active, so the first wheel changes rewrite startTime rather than
        // endTime.
        findViewById<TextView>(R.id.tv_start_time).isSelected = true
        startTime = DateUtil.getDayHourStr(DateUtil.firstDayOfMonth())
        endTime = DateUtil.getDayHourStr(DateUtil.lastDayOfMonth())
        findViewById<TextView>(R.id.tv_start_time).text = startTime.toString()
        findViewById<TextView>(R.id.tv_end_time).text = endTime.toString()
        val calendar = Calendar.getInstance()
        val nowYear = calendar.get(Calendar.YEAR)
        // The year wheel spans 20 years back to 100 ahead, which is 121 values, and the label list
        // built below has exactly one entry per value.
        findViewById<NumberPicker>(R.id.year).minValue = nowYear - 20
        findViewById<NumberPicker>(R.id.year).maxValue = nowYear + 100
        val list = ArrayList<String>()
        for (i in nowYear - 20 .. nowYear + 100){
            list.add(i.toString() + "年")
        }
        findViewById<NumberPicker>(R.id.year).displayedValues = list.toTypedArray<String>()
        findViewById<NumberPicker>(R.id.year).value = nowYear
        // `calendar` was captured when the dialog opened, so after any year change the day wheel
        // jumps back to today's day of the month, not the previously picked day.
        findViewById<NumberPicker>(R.id.year).setOnValueChangedListener() { picker, oldVal, newVal ->
            updateDayCount()
            findViewById<NumberPicker>(R.id.day).value = calendar.get(Calendar.DAY_OF_MONTH)
            updateDateText()
        }

        val views = findViewById<View>(R.id.month)
        views.visibility = View.VISIBLE
        val months = Array(12){(it+1).toString() +"月"}
        findViewById<NumberPicker>(R.id.month).minValue = 1
        findViewById<NumberPicker>(R.id.month).maxValue = 12
        findViewById<NumberPicker>(R.id.month).displayedValues = months
        // Calendar.MONTH is zero-based, so adding 1 maps it onto this wheel's range of 1 to 12.
        findViewById<NumberPicker>(R.id.month).value = calendar.get(Calendar.MONTH) + 1
        findViewById<NumberPicker>(R.id.month).setOnValueChangedListener() { picker, oldVal, newVal ->
            updateDayCount()
            findViewById<NumberPicker>(R.id.day).value = calendar.get(Calendar.DAY_OF_MONTH)
            updateDateText()
        }


        findViewById<NumberPicker>(R.id.day).visibility = View.VISIBLE
        findViewById<NumberPicker>(R.id.day).minValue = 1
        // minValue is set first, then this sets maxValue and labels for the current year and month
        // before the day value is assigned.
        updateDayCount()
        findViewById<NumberPicker>(R.id.day).value = calendar.get(Calendar.DAY_OF_MONTH)
        findViewById<NumberPicker>(R.id.day).setOnValueChangedListener() { picker, oldVal, newVal ->
            updateDateText()
        }

        // Switching the active side only restyles the two labels; the wheels keep their positions,
        // and the new side's text changes only on the next wheel move.
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener{
            (findViewById<TextView>(R.id.tv_start_time)).isSelected = true
            (findViewById<TextView>(R.id.tv_end_time)).isSelected = false
            (findViewById<TextView>(R.id.tv_start_time)).setTextColor(activity.resources.getColor(R.color.main))
            (findViewById<TextView>(R.id.tv_start_time)).setBackgroundResource(R.drawable.corner_oval_white_border)
            (findViewById<TextView>(R.id.tv_end_time)).setTextColor(activity.resources.getColor(R.color.black))
            (findViewById<TextView>(R.id.tv_end_time)).setBackgroundResource(R.drawable.bg_time_unselected)
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener{
            (findViewById<TextView>(R.id.tv_end_time)).isSelected = true
            (findViewById<TextView>(R.id.tv_start_time)).isSelected = false
            (findViewById<TextView>(R.id.tv_end_time)).setTextColor(activity.resources.getColor(R.color.main))
            (findViewById<TextView>(R.id.tv_end_time)).setBackgroundResource(R.drawable.corner_oval_white_border)
            (findViewById<TextView>(R.id.tv_start_time)).setTextColor(activity.resources.getColor(R.color.black))
            (findViewById<TextView>(R.id.tv_start_time)).setBackgroundResource(R.drawable.bg_time_unselected)
        }
        (findViewById<TextView>(R.id.tv_confirm)).setOnClickListener {
            val listener = dateListener
            if (listener != null){
                // Dashes are removed so the dates compare as numbers, e.g. 2024-03-05 becomes
                // 20240305; equal dates fail this strict check and show the error toast.
                if (startTime.toString().trim().replace("-","").toInt() < endTime.toString().trim().replace("-","").toInt()){
                    val sim = SimpleDateFormat("yyyy-MM-dd")
                    val startTimeStamp: Date = sim.parse(startTime.toString().trim())
                    val endTimeStamp: Date = sim.parse(endTime.toString().trim())
                    // Within bounds here means whole months of at most 12, so 2024-01-15 to
                    // 2025-02-14 counts as 12 and is accepted.
                    if (monthsBetween(startTimeStamp, endTimeStamp) <= 12){
                        listener.getYear(startTime.toString(), endTime.toString())
                        dismiss()
                    }else{
                        ToastUtils.showLong("请选择间隔小于12个月时间")
                    }
                }else{
                    ToastUtils.showLong("结束时间应大于开始时间")
                }
            }
        }
    }

    /**
     * Counts whole months from date1 to date2 by turning each date into a year times 12 plus month
     * index, then taking one off when the end day of month is before the start day. For example,
     * 2024-01-31 to 2024-02-15 gives 1 then drops to 0. Likewise, 2024-01-15 to 2025-01-14 gives
     * 12 then 11.
     */
    fun monthsBetween(date1: Date, date2: Date): Int {
        val cal1 = Calendar.getInstance()
        cal1.time = date1

        val cal2 = Calendar.getInstance()
        cal2.time = date2

        val month1 = cal1.get(Calendar.YEAR) * 12 + cal1.get(Calendar.MONTH)
        val month2 = cal2.get(Calendar.YEAR) * 12 + cal2.get(Calendar.MONTH)

        var monthsDifference = month2 - month1

        if (cal2.get(Calendar.DAY_OF_MONTH) < cal1.get(Calendar.DAY_OF_MONTH)) {
            monthsDifference--
        }

        return monthsDifference
    }

    /**
     * Replaces any listener set earlier; only one receives the confirmed range.
     */
    fun setDateListener(onClickListen: OnDateSelectedListener) {
        dateListener = onClickListen
    }

    interface OnDateSelectedListener {
        /**
         * Called with the start and end strings only after both confirm checks pass, right before
         * dismiss.
         */
        fun getYear(start: String, end: String)
    }

    /**
     * Writes the wheels into whichever side is selected, padding month and day to two digits, so
     * year 2024, month 3, day 7 becomes 2024-03-07. If neither label is selected, nothing changes.
     */
    private fun updateDateText() {
        if (findViewById<TextView>(R.id.tv_start_time).isSelected){
            startTime = "${findViewById<NumberPicker>(R.id.year).value}-${if (findViewById<NumberPicker>(R.id.month).value < 10) 0.toString() + findViewById<NumberPicker>(R.id.month).value else findViewById<NumberPicker>(R.id.month).value}-${if (findViewById<NumberPicker>(R.id.day).value < 10) 0.toString() + findViewById<NumberPicker>(R.id.day).value else findViewById<NumberPicker>(R.id.day).value}"
            findViewById<TextView>(R.id.tv_start_time).text = startTime
        }else if (findViewById<TextView>(R.id.tv_end_time).isSelected){
            endTime = "${findViewById<NumberPicker>(R.id.year).value}-${if (findViewById<NumberPicker>(R.id.month).value < 10) 0.toString() + findViewById<NumberPicker>(R.id.month).value else findViewById<NumberPicker>(R.id.month).value}-${if (findViewById<NumberPicker>(R.id.day).value < 10) 0.toString() + findViewById<NumberPicker>(R.id.day).value else findViewById<NumberPicker>(R.id.day).value}"
            findViewById<TextView>(R.id.tv_end_time).text = endTime
        }
    }

    private fun updateDayCount() {
        val calendar = Calendar.getInstance()
        // Built from a fresh Calendar instead of the one in initView, so that captured today value
        // is left as it was.
        calendar[Calendar.YEAR] = findViewById<NumberPicker>(R.id.year).value
        calendar[Calendar.MONTH] = findViewById<NumberPicker>(R.id.month).value - 1
        calendar[Calendar.DAY_OF_MONTH] = 1
        // rolling back from the 1st lands on the last day of the same month
        calendar.roll(Calendar.DAY_OF_MONTH, -1)
        // For February 2024 this reads 29; for April it reads 30.
        val days = calendar[Calendar.DAY_OF_MONTH]
        // maxValue is set before the labels so there is one label per day in 1 to days.
        findViewById<NumberPicker>(R.id.day).maxValue = days
        findViewById<NumberPicker>(R.id.day).displayedValues = buildDayNames(days)
    }

    /**
     * Shows the range and makes it the one that confirm reports until the pickers change it.
     */
    fun setTimeRange(startTime: String, endTime: String) {
        // The wheels are not moved to these dates; the next wheel change overwrites the selected
        // side from the wheel positions.
        this.startTime = startTime
        this.endTime = endTime
        findViewById<TextView>(R.id.tv_start_time).text = startTime
        findViewById<TextView>(R.id.tv_end_time).text = endTime
    }

    /**
     * Labels run from 1 to days, each number followed by the day suffix, index 0 holding day 1.
     */
    private fun buildDayNames(days: Int) = Array(days){(it+1).toString() +"日"}

    /**
     * Dims the screen behind the dialog to 0.8.
     */
    override fun getDimAmount() = 0.8f
    /**
     * Both animator overrides return null, so the dialog supplies no animator sets of its own for
     * showing or closing.
     */
    override fun getEnterAnimator(): AnimatorSet? = null
    override fun getExitAnimator(): AnimatorSet? = null

}
