package app.swipe.helper

import com.chauthai.swipereveallayout.SwipeRevealLayout

/**
 * Keeps each row's swipe state by its key, so a recycled layout shows the state of the row it is
 * bound to, and only one row is open at a time.
 */
class RemoteDataSource {
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private var openKey: String? = null
    private var swipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    fun bind(layout: SwipeRevealLayout, key: String) {
        layouts.entries.removeAll { it.value === layout }
        layouts[key] = layout
        layout.setLockDrag(!swipeEnabled)
        if (key == openKey) layout.open(false) else layout.close(false)
        layout.setOnTouchListener { _, _ ->
            if (layout.isOpened) openKey = key
            layouts.forEach { (k, other) -> if (k != key && other.isOpened) other.close(true) }
            false
        }
    }
}
