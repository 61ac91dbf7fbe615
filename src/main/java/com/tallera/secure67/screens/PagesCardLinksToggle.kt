/*
 * Flips the shared linksExpanded flag that the links icon reads.
 */
package com.tallera.secure67.screens

import androidx.compose.runtime.MutableState

class PagesCardLinksToggle(
    private val linksExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        linksExpanded.value = !linksExpanded.value
    }
}
