/*
 * Shows a bitmap full screen on black and lets the user pinch to zoom and drag to pan it. Gestures
 * on the outer box update the scale and offset state, and the image's graphics layer applies them
 * when it draws. The image's laid-out size, recorded after each layout, limits how far it can be
 * panned.
 */
package com.tallera.secure67.screens.attachmentsFullScreen

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
fun ImageFullScreen(bitmap: Bitmap) {
    var scale by remember {
        mutableStateOf(1f)
    }
    var offsetX by remember {
        mutableStateOf(0f)
    }
    var offsetY by remember {
        mutableStateOf(0f)
    }
    // Unscaled layout size of the image. It is zero until the first layout, so until then both
    // offsets stay 0.
    var imageSize by remember {
        mutableStateOf(IntSize.Zero)
    }
    // Portrait bitmaps fill the width and landscape ones fill the height. ContentScale.Fit keeps
    // the aspect ratio.
    val isPortrait = remember {
        bitmap.height > bitmap.width
    }

    Box(modifier = Modifier.fillMaxSize().background(color = Color.Black)
        .pointerInput(Unit){
            detectTransformGestures { centroid, pan, zoom, rotation ->
                scale *= zoom
                scale = max(0.3f, min(3f, scale))

                // Any scale at or below 1 snaps back to 1 and clears the pan, so zoom actually
                // stays between 1 and 3.
                if (scale <= 1f) {
                    scale = 1f
                    offsetX = 0f
                    offsetY = 0f
                }

                // Panning is allowed only when the zoomed image is wider than the box, and the
                // offset stays within half the overflow each way. For example, a 1000 px image at
                // scale 2 in a 1080 px box may shift between -460 and 460.
                val scaledWidth = (imageSize.width * scale)
                val maxOffsetX = scaledWidth - size.width
                offsetX = if (scaledWidth > size.width) {
                    (offsetX + (pan.x * scale / 2)).coerceIn((size.width - scaledWidth) / 2,
                        maxOffsetX / 2)
                } else {
                    0f
                }

                // Vertical panning follows the same rule, using heights.
                val scaledHeight = (imageSize.height * scale)
                val maxOffsetY = scaledHeight - size.height
                offsetY = if (scaledHeight > size.height) {
                    (offsetY + (pan.y * scale / 2)).coerceIn((size.height - scaledHeight) / 2,
                        maxOffsetY / 2)
                } else {
                    0f
                }
            }
        }
    ) {
        Image(bitmap = bitmap.asImageBitmap(),
            contentDescription = "",
            modifier = Modifier.align(Alignment.Center).graphicsLayer {

                scaleX = scale
                scaleY = scale
                translationX = offsetX
                translationY = offsetY

            }.onGloballyPositioned { coordinates ->
                imageSize = coordinates.size
            }.then(
                if (isPortrait){
                    Modifier.fillMaxWidth()
                } else Modifier.fillMaxHeight() ),
            contentScale = ContentScale.Fit)
    }
}
