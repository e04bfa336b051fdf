package com.ly.account.efficient.bean

/**
 * One month of one book: the month's totals and its bills grouped by day.
 */
class GXHomeBillBean {
    var totalIncomeAmount: String = "0"
    var totalExpenditureAmount: String = "0"
    var dailyBillDetailList: MutableList<DailyBillDetail>? = mutableListOf()

    class DailyBillDetail {
        var id: Long = 0
        var billDate: String? = null
        var weekFlag: String? = null
        var incomeAmount: String = "0"
        var expenditureAmount: String = "0"
        var userAccountBooks: MutableList<UserAccountBook>? = mutableListOf()

        class UserAccountBook {
            var id: Long = 0
            var dailyBillId: Long = 0
            var billType: Int = 2
            var billTypeName: String? = null
            var billName: String? = null
            var billAmount: String = "0"
            var billDate: String? = null
            var remarks: String? = null
            var tagName: String? = null
            var booksType: Int = 1
        }
    }
}
