/*
 * Moves keyboard focus to the search field through the shared safeRequestFocus helper;
 * SearchTextField runs it from a LaunchedEffect.
 */
package com.tallera.secure67.screens.contacts

import androidx.compose.ui.focus.FocusRequester
import com.tallera.common.utils.safeRequestFocus
import kotlinx.coroutines.CoroutineScope

class SearchFocusEffect(
    private val focusRequester: FocusRequester
) {
    suspend fun invoke(scope: CoroutineScope) {
        focusRequester.safeRequestFocus()
    }
}
