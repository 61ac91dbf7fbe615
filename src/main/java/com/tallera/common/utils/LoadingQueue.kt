/*
 * Tracks pending loading operations by key in a Compose snapshot list and shows LoadingMsmDialog
 * while any remain. Adds and removes are posted to the main thread, and removal waits 100 ms
 * first. Remove drops only one matching entry, so each add needs its own remove.
 */
package com.tallera.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import com.tallera.common.composables.LoadingMsmDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadingQueue {

    private val loadingQueue =
        mutableStateListOf<String>()

    fun addToLoadingQueue(value: String) {
        CoroutineScope(Dispatchers.Main).launch {
            loadingQueue.add(value)
        }
    }

    fun removeFromLoadingQueue(value: String) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(100)
            loadingQueue.remove(value)
        }
    }

    @Composable
    fun Loading() {
        // Keyed on this queue so the derived emptiness check recomposes the caller only when the
        // list switches between empty and non-empty.
        val showLoading by remember(this) {
            derivedStateOf {
                loadingQueue.size > 0
            }
        }
        showLoading.takeIf { it }?.let {
            LoadingMsmDialog(delay = true)
        }
    }
}
