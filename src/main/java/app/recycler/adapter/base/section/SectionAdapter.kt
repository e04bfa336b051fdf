package app.recycler.adapter.base.section

import com.chad.library.adapter.base.BaseSectionQuickAdapter

/**
 * BRVAH's section adapter: a header layout for header items, an item layout for the rest.
 */
typealias SectionAdapter<T, VH> = BaseSectionQuickAdapter<T, VH>
