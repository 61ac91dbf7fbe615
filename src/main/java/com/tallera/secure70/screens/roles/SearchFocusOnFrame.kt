/*
 * Suspends until the next frame and then asks the search field's FocusRequester for focus. The
 * wait gives the field a frame to be composed before focus is requested.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.ui.focus.FocusRequester

import com.tallera.common.utils.safeRequestFocus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.awaitFrame

internal class SearchFocusOnFrame(private var searchFocusRequester: FocusRequester) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        awaitFrame()
        searchFocusRequester.safeRequestFocus()
    }
}
