/*
 * Top-level composable lambdas for the thread top bar's action icons, created once and passed into
 * icon slots for selecting, completing, forwarding, deleting or cancelling.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.runtime.Composable

/**
 * None of these icons set a tint, so each uses the content color of the slot it is placed in.
 */
val selectAllIcon: @Composable (() -> Unit) =
    { Icon(Icons.Default.SelectAll, "Select all") }

val completeIcon: @Composable (() -> Unit) =
    { Icon(Icons.Default.Check, "Complete messages") }

val forwardIcon: @Composable (() -> Unit) =
    { Icon(Icons.Default.Forward, "Forward messages") }

val deleteIcon: @Composable (() -> Unit) =
    { Icon(Icons.Default.Delete, "Delete messages") }

/**
 * Only this description is generic; the others name messages as their target.
 */
val cancelIcon: @Composable (() -> Unit) =
    { Icon(Icons.Default.Cancel, "Cancel") }
