// Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart, not on Maven Central):
// draws the points it is given as a line, evenly spaced across the width and scaled to the highest
// value, and reports the point nearest to a tap with its pixel position.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.math.abs

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }
    private var listener: OnChartValueSelectedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x2E, 0x7D, 0xF6)
        strokeWidth = 4f
    }

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener) {
        this.listener = listener
    }

    /**
     * Points are spaced by index, not by their x values, unlike MPAndroidChart, which places each
     * entry at its x on the axis.
     */
    private fun xPx(i: Int, n: Int) = paddingLeft + (i + 0.5f) * (width - paddingLeft - paddingRight) / n

    private fun yPx(y: Float, max: Float) = height - paddingBottom - (height - paddingTop - paddingBottom) * (if (max > 0) y / max else 0f)

    override fun onDraw(canvas: Canvas) {
        val entries = data?.dataSet?.entries ?: return
        val max = entries.maxOfOrNull { it.y } ?: 0f
        entries.forEachIndexed { i, e ->
            canvas.drawCircle(xPx(i, entries.size), yPx(e.y, max), 8f, paint)
            if (i > 0) canvas.drawLine(xPx(i - 1, entries.size), yPx(entries[i - 1].y, max), xPx(i, entries.size), yPx(e.y, max), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val entries = data?.dataSet?.entries
        // Any ACTION_UP counts as a tap, even after a drag, where the library selects only on
        // single taps.
        if (event.actionMasked != MotionEvent.ACTION_UP) return true
        if (entries.isNullOrEmpty()) {
            listener?.onNothingSelected()
            return true
        }
        val i = entries.indices.minByOrNull { abs(xPx(it, entries.size) - event.x) }!!
        val max = entries.maxOf { it.y }
        val e = entries[i]
        listener?.onValueSelected(e, Highlight(e.x, e.y, xPx(i, entries.size), yPx(e.y, max)))
        return true
    }
}
