/*
 * Keeps at most one full-screen composable in observable Compose state, where null means nothing
 * is shown. Each launch method passes a callback to a loader the caller supplies. Only a non-null
 * result replaces the current content, wrapped in FullScreenBase. Setting the state back to null,
 * through back or the audio close action, dismisses it.
 */
package com.tallera.secure67.screens.attachmentsFullScreen

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.io.File

class FullScreenAttachmentLauncher {
    /**
     * Each successful launch overwrites the previous value rather than stacking views, so one back
     * press clears everything.
     */
    val fullScreen: MutableState<(@Composable () -> Unit)?> =
        mutableStateOf(null)

    private fun setFullscreen(content: (@Composable () -> Unit)?) {
        fullScreen.value = content
    }

    @Composable
    fun FullScreenBase(content: @Composable () -> Unit) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
                .fillMaxSize()
                .clickable(enabled = false, onClick = {})
        ) {
            // Remembered per launcher instance, so recomposition keeps the same back callback;
            // pressing back clears the state.
            BackHandler(onBack = remember(this@FullScreenAttachmentLauncher) { { setFullscreen(null) } })

            content.invoke()
        }
    }

    fun launchFileViewer(
        getFile: ((File?) -> Unit) -> Unit,
        content: @Composable (File) -> Unit
    ) {
        // If the loader passes null or never calls back, nothing changes and any earlier content
        // stays shown.
        getFile { file ->
            if (file != null) {
                setFullscreen {
                    FullScreenBase { content(file) }
                }
            }
        }
    }

    fun launchImageViewer(
        getBitmap: ((Bitmap?) -> Unit) -> Unit,
        content: @Composable (Bitmap) -> Unit
    ) {
        getBitmap { bitmap ->
            if (bitmap != null) {
                setFullscreen {
                    FullScreenBase { content(bitmap) }
                }
            }
        }
    }

    fun launchAudioViewer(
        getFile: ((File?) -> Unit) -> Unit,
        content: @Composable (File, () -> Unit) -> Unit
    ) {
        getFile { file ->
            if (file != null) {
                setFullscreen {
                    // The remembered close action lets audio content dismiss itself the same way
                    // back does.
                    FullScreenBase { content(file, remember(this@FullScreenAttachmentLauncher) { { setFullscreen(null) } }) }
                }
            }
        }
    }


}
