package com.tallera.secure70.screens.dialer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tallera.secure70.R

/**
 * Composable lambdas of the dialer layouts that capture nothing, created once and shared.
 */
object ComposableSingletonsDialerLayoutsKt {

    /** Round green call button icon. */
    internal val callButtonIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Call,
            "Call button",
            Modifier
                .background(Color(0xFF004E00), CircleShape)
                .padding(16.dp)
                .size(28.dp),
            Color.White
        )
    }

    /** Backspace icon. */
    internal val backspaceIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.filled_backspace),
            "Backspace",
            Modifier.width(50.dp)
        )
    }
}
