package com.ly.account.efficient.bean

class GXYearBill {
    var totalIncomeAmount: String = "0"
    var totalExpenditureAmount: String = "0"
    var totalBalance: String = "0"
    var yearBillList: MutableList<YearBillList>? = null

    class YearBillList {
        var month: String? = null
        var incomeAmount: String = "0"
        var expenditureAmount: String = "0"
        var balance: String = "0"
    }
}
