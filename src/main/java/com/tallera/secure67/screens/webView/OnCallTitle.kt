/*
 * Renders the fixed title "OnCall" on a single line via SingleLineTextWithEllipsis.
 */
package com.tallera.secure67.screens.webView

import androidx.compose.runtime.Composable
import com.tallera.common.composables.SingleLineTextWithEllipsis

@Composable
fun OnCallTitle() = SingleLineTextWithEllipsis("OnCall")
