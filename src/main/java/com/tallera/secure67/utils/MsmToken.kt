/*
 * Holds one token string in a state flow, read and replaced through two accessors.
 */
package com.tallera.secure67.utils

import kotlinx.coroutines.flow.MutableStateFlow

class MsmToken {
    private val token = MutableStateFlow(" ")
    fun tokenValue(): String = token.value
    fun setTokenValue(value: String) {
        token.value = value
    }
}
