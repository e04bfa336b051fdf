package com.ly.account.efficient.bean

/**
 * A logged-out user's bills of one month (yyyy-MM) in one book.
 */
class GXLocalBillBean(
    var date: String? = null,
    var booksType: Int = 1,
    var jzHomeBillBean: GXHomeBillBean? = null,
)
