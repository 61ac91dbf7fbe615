/*
 * Flips the caller's expanded flag, so each tap alternates the links between open and closed.
 */
package com.tallera.secure68.screens

import androidx.compose.runtime.MutableState

class ToggleLinksAction(private val linksExpanded: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        linksExpanded.value = !linksExpanded.value
    }
}
