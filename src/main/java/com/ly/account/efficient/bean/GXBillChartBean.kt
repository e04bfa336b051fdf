package com.ly.account.efficient.bean

/**
 * Statistics of one period: totals, each bill name's and tag's share, and the amount per day.
 */
class GXBillChartBean {
    var totalAmount: String = "0"
    var typeStatisticsList: MutableList<TypeStatisticsList>? = null
    var tagStatisticsList: MutableList<TagStatisticsList>? = null
    var dayStatisticsList: MutableList<DayStatisticsList>? = null

    class TypeStatisticsList {
        var billName: String? = null
        var totalAmount: String = "0"
        var percentage: String? = null
    }

    class TagStatisticsList {
        var tagName: String? = null
        var totalAmount: String = "0"
        var percentage: String? = null
    }

    class DayStatisticsList {
        var billDate: String = ""
        var totalAmount: String = "0"
    }
}
