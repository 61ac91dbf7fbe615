/*
 * Shows the title "Enter Password" on one line through SingleLineTextWithEllipsis.
 */
package com.tallera.secure70.screens.enterPassword

import androidx.compose.runtime.Composable
import com.tallera.common.composables.SingleLineTextWithEllipsis

@Composable
fun EnterPasswordTitle() {
    SingleLineTextWithEllipsis("Enter Password")
}
