/*
 * Shows a bitmap full-screen on black with pinch-zoom and pan. The gesture handler on the outer
 * box updates the scale and offset state. The image's graphics layer applies that state at draw
 * time. The image's laid-out size is recorded after positioning and feeds the pan limits on later
 * gestures.
 */
package com.tallera.secure70.screens.attachmentsFullScreen

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize
import kotlin.math.max
import kotlin.math.min

@Composable
fun ImageFullScreen(
    bitmap: Bitmap,
) {
    // Zoom is first clamped to 0.3–3, but anything at or below 1 is snapped back to 1, so the
    // effective range is 1–3.
    var scale by remember { mutableStateOf(1f) }
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    // Stays zero until the image is first positioned.
    var imageSize by remember { mutableStateOf(IntSize.Zero) }
    // A square bitmap counts as landscape, so it fills the height.
    val isPortrait = remember { bitmap.height > bitmap.width }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                // Centroid and rotation are ignored, so zoom is not anchored to the fingers and
                // the image never rotates.
                detectTransformGestures(
                    onGesture = { centroid: Offset, pan: Offset, zoom: Float, rotation: Float ->
                        scale = scale * zoom
                        scale = max(0.3f, min(3f, scale))

                        if (scale <= 1f) {
                            // For example, pinching to 0.8 at scale 1 gives 0.8, which resets to 1
                            // and recentres the image.
                            scale = 1f
                            offsetX = 0f
                            offsetY = 0f
                        }

                        // Panning is only allowed while the scaled image overflows the container,
                        // and is kept within half the overflow on each side.
                        val maxOffsetX = (scale * imageSize.width - size.width)
                        offsetX = if (scale * imageSize.width > size.width) {
                            (offsetX + pan.x * scale / 2).coerceIn(
                                -maxOffsetX / 2,
                                maxOffsetX / 2
                            )
                        } else 0f

                        val maxOffsetY = (scale * imageSize.height - size.height)
                        offsetY = if (scale * imageSize.height > size.height) {
                            (offsetY + pan.y * scale / 2).coerceIn(
                                -maxOffsetY / 2,
                                maxOffsetY / 2
                            )
                        } else 0f
                    }
                )
            }
    ) {
        // The reported size is the layout size, which the draw-time scale does not change. That is
        // why the pan limits multiply it by scale. For example, a 1080-wide image in a 1080-wide
        // box at scale 2 may shift ±540, and a 10px pan moves it 10px.
        val modifier = Modifier
            .align(Alignment.Center)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                translationX = offsetX
                translationY = offsetY
            }
            .onGloballyPositioned { imageSize = it.size }
            .then(if (!isPortrait) Modifier.fillMaxHeight() else Modifier.fillMaxWidth())

        // Fit keeps the bitmap's aspect ratio inside the filled dimension. The empty description
        // gives it no accessibility label.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = "",
            modifier = modifier,
            contentScale = ContentScale.Fit
        )
    }
}
