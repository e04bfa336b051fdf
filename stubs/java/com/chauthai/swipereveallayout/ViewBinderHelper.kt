// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout, not on Maven
// Central): keeps each row's swipe state by its key, so a recycled layout shows the state of the
// row it is bound to; after setOpenOnlyOne(true) only one row is open at a time.
package com.chauthai.swipereveallayout

class ViewBinderHelper {
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private var openKey: String? = null
    private var openOnlyOne = false

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun bind(layout: SwipeRevealLayout, key: String) {
        layouts.entries.removeAll { it.value === layout }
        layouts[key] = layout
        if (key == openKey) layout.open(false) else layout.close(false)
        layout.setOnTouchListener { _, _ ->
            if (layout.isOpened) openKey = key
            if (openOnlyOne) layouts.forEach { (k, other) -> if (k != key && other.isOpened) other.close(true) }
            false
        }
    }
}
