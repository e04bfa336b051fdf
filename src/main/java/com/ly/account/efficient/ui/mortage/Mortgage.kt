package com.ly.account.efficient.ui.mortage

import java.io.Serializable

/**
 * A loan to compute: the method (等额本息 or 等额本金), the business and the fund part (amounts in
 * 万元, yearly rates in percent; a part not taken is null) and the years.
 */
class Mortgage(
    val way: String,
    val businessAmount: String?,
    val businessRate: String?,
    val fundAmount: String?,
    val fundRate: String?,
    val years: String,
) : Serializable
