/*
 * Launches coroutine work in viewModelScope, so it is cancelled once the ViewModel is cleared.
 */
package com.ly.account.efficient.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    fun request(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch { block() }
}
