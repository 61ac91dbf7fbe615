/*
 * Shows a bitmap full screen on black and lets the user pinch-zoom and pan it. Gesture handling on
 * the Box writes the shared scale and offset state, which the Image's graphics layer reads when
 * drawing. The Image reports its laid-out size back so the gesture code can limit panning to the
 * zoomed image's overflow.
 */
package com.tallera.secure68.screens.attachmentsFullScreen

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceIn

@Composable
fun ImageFullScreen(bitmap: Bitmap) {
    val scale = remember { mutableStateOf(1f) }
    val offsetX = remember { mutableStateOf(0f) }
    val offsetY = remember { mutableStateOf(0f) }
    // Unscaled laid-out size of the Image. It stays zero until the first layout, and while it is
    // zero both offsets are forced to 0.
    val imageSize = remember { mutableStateOf(IntSize.Zero) }

    val isPortrait = remember { bitmap.height > bitmap.width }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                detectTransformGestures { centroid, pan, zoom, rotation ->
                    scale.value *= zoom
                    // Together with the reset below, the effective range is 1 to 3: a pinch down
                    // to 0.5 becomes 1 and clears both offsets.
                    scale.value = max(0.3f, min(3f, scale.value))
                    if (scale.value <= 1f) {
                        scale.value = 1f
                        offsetX.value = 0f
                        offsetY.value = 0f
                    }

                    val contentWidth = scale.value * imageSize.value.width
                    val contentHeight = scale.value * imageSize.value.height

                    // Keep the zoomed image from being panned past its edges
                    offsetX.value = if (contentWidth > size.width) {
                        // The layer scales about its centre, so the overflow splits evenly on both
                        // sides. For example, a 1000 px wide image at scale 2 in a 1000 px box
                        // gives 2000 px of content and a limit of ±500.
                        val maxOffsetX = (contentWidth - size.width) / 2
                        (offsetX.value + pan.x * scale.value / 2).coerceIn(
                            -maxOffsetX, maxOffsetX
                        )
                    } else 0f

                    offsetY.value = if (contentHeight > size.height) {
                        val maxOffsetY = (contentHeight - size.height) / 2
                        (offsetY.value + pan.y * scale.value / 2).coerceIn(
                            -maxOffsetY, maxOffsetY
                        )
                    } else 0f
                }
            }
    ){
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.Center)
                .graphicsLayer {
                    // These are applied at draw time, so zooming does not re-measure the Image,
                    // and the size reported below stays unscaled.
                    scaleX = scale.value
                    scaleY = scale.value
                    translationX = offsetX.value
                    translationY = offsetY.value
                }
                .onGloballyPositioned { layoutCoordinates ->
                    imageSize.value = layoutCoordinates.size
                }
                .then(
                    if (!isPortrait) {
                        // Square bitmaps count as landscape and fill the height, while portrait
                        // bitmaps fill the width; ContentScale.Fit then leaves black bars on the
                        // other axis.
                        Modifier.fillMaxHeight()
                    } else {
                        Modifier.fillMaxWidth()
                    }
                ),
            contentScale = ContentScale.Fit
        )
    }
}
