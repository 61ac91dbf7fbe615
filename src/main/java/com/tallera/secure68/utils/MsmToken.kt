/*
 * Keeps one mutable token string, which starts as a single space, behind get and set methods.
 */
package com.tallera.secure68.utils

import kotlinx.coroutines.flow.MutableStateFlow

class MsmToken {
    private val token = MutableStateFlow(" ")
    fun tokenValue(): String {
        return token.value
    }

    fun setTokenValue(value: String) {
        token.value = value
    }
}
