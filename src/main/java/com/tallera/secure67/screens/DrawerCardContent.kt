/*
 * Wraps a composable lambda so callers can invoke it like a function.
 */
package com.tallera.secure67.screens

import androidx.compose.runtime.Composable

private class DrawerCardContent(
    private val content:@Composable () -> Unit
) {
    @Composable operator fun invoke(){
        content()
    }
}
