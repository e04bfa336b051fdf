// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, not on Maven Central): the first
// child is the secondary view at the end, the last child the main view above it. Dragging the main
// view left past half the secondary width opens it (the secondary shows); otherwise it closes.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var lockDrag = false
    private var downX = 0f
    private var startTranslation = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val mainView get() = getChildAt(childCount - 1)
    private val secondaryWidth get() = if (childCount > 1) getChildAt(0).width.toFloat() else 0f

    var isOpened = false
        private set

    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    /**
     * The animation flag is ignored and the main view jumps into place, where the library slides
     * it when the flag is true.
     */
    fun open(animation: Boolean) {
        isOpened = true
        mainView?.translationX = -secondaryWidth
    }

    fun close(animation: Boolean) {
        isOpened = false
        mainView?.translationX = 0f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                startTranslation = mainView?.translationX ?: 0f
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (lockDrag) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                startTranslation = mainView?.translationX ?: 0f
            }
            MotionEvent.ACTION_MOVE ->
                mainView?.translationX = (startTranslation + event.x - downX).coerceIn(-secondaryWidth, 0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (-(mainView?.translationX ?: 0f) > secondaryWidth / 2) open(true) else close(true)
                dragging = false
            }
        }
        return true
    }
}
