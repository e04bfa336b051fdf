/*
 * Non-null, and for text also non-empty; any other non-null object counts as non-empty.
 */
package com.ly.account.efficient.util

object ObjectUtils {
    fun isNotEmpty(obj: Any?): Boolean = when (obj) {
        null -> false
        is CharSequence -> obj.isNotEmpty()
        else -> true
    }
}
