/*
 * Wraps a composable lambda in an object that draws it when invoked.
 */
package com.tallera.secure70.screens

import androidx.compose.runtime.Composable

@Suppress("FunctionName")
private class DrawerCardContent(
    val content: @Composable () -> Unit
) {
    @Composable
    operator fun invoke() {
        content()
    }
}
