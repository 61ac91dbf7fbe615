/*
 * Keeps one observable slot for a full-screen composable and fills it when a file or bitmap loader
 * returns a result. Each launch method hands its loader a callback. On a non-null result, it wraps
 * the caller's content in FullScreenBase and stores it in fullScreen, so composables reading that
 * state recompose. A null result leaves the slot as it was. Pressing back, or the audio viewer's
 * onDelete, sets the slot to null.
 */
package com.tallera.secure68.screens.attachmentsFullScreen

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.io.File

class FullScreenAttachmentLauncher {

    /**
     * Null means no full-screen view is showing; each successful launch replaces whatever content
     * is already there.
     */
    val fullScreen: MutableState<(@Composable () -> Unit)?> = mutableStateOf(null)
    internal fun setFullscreen(content: (@Composable () -> Unit)?) {
        fullScreen.value = content
    }

    fun launchFileViewer(getFile: (callback: (File?) -> Unit) -> Unit,
                         content: @Composable (file: File) -> Unit) {
        // Nothing is shown until getFile invokes this callback, and only if it passes a file.
        getFile {
            if (it != null) {
                setFullscreen {
                    FullScreenBase(content = {
                        content(it)
                    })
                }
            }
        }
    }

    fun launchAudioViewer(getFile: (callback: (File?) -> Unit) -> Unit,
                          content: @Composable (file:File, onDelete: () -> Unit) -> Unit) {
        getFile {
            if (it != null) {
                setFullscreen {
                    // The onDelete passed to content clears the slot, closing the viewer the same
                    // way back does.
                    FullScreenBase(content = { content(it) { setFullscreen(null) }})
                }
            }
        }
    }

    fun launchImageViewer(getBitmap:  (callback: (Bitmap?) -> Unit) -> Unit,
                          content: @Composable (Bitmap) -> Unit) {
        getBitmap {
            if (it != null) {
                setFullscreen {
                    FullScreenBase(content = {
                        content(it)
                    })
                }
            }
        }
    }

    @Composable
    fun FullScreenBase (content: @Composable () -> Unit) {
        Column(modifier = Modifier
            .fillMaxSize()
            .clickable(enabled = false, onClick = {}),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // This handler exists only while the viewer is composed, so back closes it instead of
            // reaching outer handlers.
            BackHandler {
                setFullscreen(null)
            }
            content()
        }
    }

}
