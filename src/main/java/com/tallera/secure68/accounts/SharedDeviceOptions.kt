package com.tallera.secure68.accounts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Each entry is RowScope content, so it can only be invoked inside a Row.
 */
internal val sharedDeviceCredentialOptions = listOf<@Composable RowScope.() -> Unit> (
	{
		Text("Switch user")
	},
	{
		Text("Unregister shared device")
	},
)
