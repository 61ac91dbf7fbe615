/*
 * Renders the given composable slot as is, adding no layout or styling of its own.
 */
package com.tallera.secure68.screens

import androidx.compose.runtime.Composable

@Composable
fun DrawerCardContent(
  content: @Composable () -> Unit
) {
  content()
}
