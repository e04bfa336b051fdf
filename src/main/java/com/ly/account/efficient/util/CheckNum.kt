package com.ly.account.efficient.util

object CheckNum {
    /** A plain decimal number such as "12" or "4.9". */
    fun isNumber(text: String): Boolean = text.matches(Regex("\\d+(\\.\\d+)?"))
}
