/*
 * Keeps one observable composable slot for showing an attachment full screen. Each launch method
 * passes a callback to the caller's loader. When the loader delivers a non-null bitmap or file,
 * the slot is filled with the caller's content wrapped in FullScreenBase; a null result leaves the
 * slot as it was. The back gesture clears the slot, and so does the close callback given to audio
 * content.
 */
package com.tallera.secure70.screens.attachmentsFullScreen

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.io.File

class FullScreenAttachmentLauncher {

    /**
     * Null means nothing is shown; because it is Compose state, any composition reading it
     * recomposes when a viewer opens or closes.
     */
    val fullScreen = mutableStateOf<(@Composable () -> Unit)?>(null)

    private fun setFullscreen(content: (@Composable () -> Unit)?) {
        fullScreen.value = content
    }

    fun launchImageViewer(
        getBitmap: (getBitmap: (Bitmap?) -> Unit) -> Unit,
        content: @Composable (Bitmap) -> Unit
    ) {
        getBitmap {
            if(it != null) setFullscreen {
                FullScreenBase{
                    content(it)
                }
            }
        }
    }


    fun launchAudioViewer(
        getFile: (getFile: (File?) -> Unit) -> Unit,
        content: @Composable (File, onClose: () -> Unit) -> Unit
    ) {
        getFile { file ->
            if(file != null) setFullscreen {
                FullScreenBase{
                    // Keyed on the launcher instance, so the same close lambda is kept across
                    // recompositions.
                    val onClose = remember(this){{
                        setFullscreen(null)
                    }}
                    content(file, onClose)
                }
            }
        }
    }

    fun launchFileViewer(
        getFile: (getFile: (File?) -> Unit) -> Unit,
        content: @Composable (File) -> Unit
    ) {
        getFile {
            if(it != null) setFullscreen {
                FullScreenBase{
                    content(it)
                }
            }
        }
    }

    @Composable
    fun FullScreenBase(
        content: @Composable () -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable(false, onClick = {}),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Back clears the slot instead of leaving the screen.
            BackHandler(onBack = remember(this@FullScreenAttachmentLauncher){{ setFullscreen(null) }})
            content()
        }
    }



}
