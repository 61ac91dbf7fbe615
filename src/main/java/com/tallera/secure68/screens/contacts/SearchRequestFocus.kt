/*
 * A suspending wrapper that asks the given requester for focus through safeRequestFocus.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.ui.focus.FocusRequester

import com.tallera.common.utils.safeRequestFocus

internal suspend fun requestSearchFocus(focusRequester: FocusRequester) {
    focusRequester.safeRequestFocus()
}
