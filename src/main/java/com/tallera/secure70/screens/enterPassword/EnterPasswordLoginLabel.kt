/*
 * Renders the text "Login"; its RowScope receiver limits calls to a Row's content.
 */
package com.tallera.secure70.screens.enterPassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.EnterPasswordLoginLabel() {
    Text("Login")
}
