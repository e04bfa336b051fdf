package com.ly.account.efficient.api

const val IS_DEBUG: Boolean = false

const val NEW_URL: Int = 1

const val TODAY_HISTORY_URL: Int = 2

const val ASTRO_FORTUNE_URL: Int = 3

const val BaseJiSuUrl: String = "https://api.jisuapi.com/"

const val debugUrl: String = "http://t-app-api.backend.example/"

const val newUrl: String = "https://app-api.backend.example/"

/**
 * Returns the base url for the given url type; an unknown type leaves the host uninitialized.
 */
fun getHost(type: Int): String {
    // Reading this lateinit local when no branch matched throws
    // UninitializedPropertyAccessException, so an unknown type fails at the return instead of
    // yielding a host.
    lateinit var host: String
    when (type) {
        NEW_URL -> host = newUrl

        TODAY_HISTORY_URL -> host = BaseJiSuUrl

        ASTRO_FORTUNE_URL -> host = BaseJiSuUrl
    }

    return host
}
