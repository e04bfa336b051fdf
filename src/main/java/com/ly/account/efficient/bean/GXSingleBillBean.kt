package com.ly.account.efficient.bean

import java.io.Serializable

/**
 * One bill as it is saved or edited; billType 1 is income, 2 expense.
 */
class GXSingleBillBean : Serializable {
    var id: Long? = null
    var dailyBillId: Long = 0
    var billType: Int = 2
    var billName: String? = null
    var billAmount: String? = null
    var billDate: String? = null
    var remarks: String? = null
    var tagName: String? = null
    var booksType: Int = 1
    var chooseMonth: String? = null
}
