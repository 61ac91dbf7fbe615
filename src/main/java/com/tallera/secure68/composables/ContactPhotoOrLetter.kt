/*
 * Draws a round contact avatar: a loaded photo, an upper-case initial on a coloured circle, or a
 * shimmering placeholder while loading. ContactPhotoOrLetter keeps the bitmap and a loading flag
 * in remembered state. A keyed effect hands the caller's setImage a callback that stores the
 * bitmap and clears the flag. Until that callback runs, a placeholder icon is shown; afterwards a
 * non-null bitmap goes to ContactPhotoIcon and null falls back to RoundLetterIcon. ErrorIcon is a
 * separate red circle holding a white drawable.
 */
package com.tallera.secure68.composables

import android.graphics.Bitmap
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.tallera.common.R
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import kotlinx.coroutines.Job

/**
 * Contact photo or Letter fallback. Fetches photo with [setImage]. Shows first letter of [firstLetter] upper case if image is not available.
 *
 * @param size Size of image/letter.
 * @param setImage Function to set image. [setImage] passes a function that forwards the
 * image to the callback in parameters. Returns job to cancel.
 * @param contactId ID of contact. A changed ID reloads the image.
 * @param pictureVersion Version number of image data. A changed number indicates changed image data.
 */
@Composable
fun ContactPhotoOrLetter(
    modifier: Modifier = Modifier,
    firstLetter: Char,
    size: Dp,
    setImage: ((Bitmap?) -> Unit) -> Job,
    contactId: Int,
    pictureVersion: Int
) {
    // The bitmap survives recomposition and starts as null, so the letter is shown when no image
    // ever arrives.
    val (imageState, setImageState) = remember { mutableStateOf<Bitmap?>(null) }
    val (isLoading, setIsLoading) = remember { mutableStateOf(false) }

    // Remembered so the same callback instance is handed to setImage across recompositions;
    // clearing the flag here is what ends the placeholder.
    val setImageAndCancelLoadingState: (Bitmap?) -> Unit = remember(setImageState, setIsLoading) {
        { bitmap: Bitmap? ->
            setImageState(bitmap)
            setIsLoading(false)
        }
    }

    // Re-runs only when contactId or pictureVersion changes; setImage is not a key, so a new
    // loader lambda alone does not trigger a reload.
    DisposableEffect(contactId, pictureVersion) {
        setIsLoading(true)
        // Without this, the previous contact's photo would reappear once loading ends if the new
        // load delivers nothing.
        setImageState(null) // required to remove old bitmap
        val job = setImage.invoke(setImageAndCancelLoadingState)

        // Runs before the next keyed run starts and when the composable leaves composition, so at
        // most one load job from this effect stays active.
        onDispose {
            job.cancel()
        }
    }

    if (isLoading) {
        val shape = CircleShape
        // White shimmer sweeping every 1700 ms and restarting from the start rather than
        // reversing.
        val highLight = PlaceholderHighlight.shimmer(
            Color.White,
            infiniteRepeatable(
                animation = tween(1700),
                repeatMode = RepeatMode.Restart
            )
        )
        // Shadows the parameter so the placeholder and size are layered on the caller's modifier.
        val modifier = modifier
            .placeholder(isLoading, Color.Gray, shape, highLight)
            .size(size)
        Icon(Icons.Default.AccountCircle, "loading", modifier)
    } else {
        // After loading, exactly one of these two branches draws.
        if (imageState != null) {
            ContactPhotoIcon(modifier = modifier, imageState = imageState, size = size)
        }

        if (imageState == null) {
            RoundLetterIcon(
                modifier = modifier,
                text = "$firstLetter".uppercase(),
                size = size
            )
        }
    }
}

@Composable
fun RoundLetterIcon(
    modifier: Modifier = Modifier,
    text: String,
    size: Dp,
    isHighPriority: Boolean = false
) {
    // Converts the diameter to sp through density and font scale; with font scale 1, a 40.dp
    // circle gives 40.sp, so the letter is 20.sp. The circle is red when isHighPriority is set,
    // else the theme primary colour.
    val textSize = with(LocalDensity.current) { size.toSp() }
    val fontSize = textSize / 2
    Text(
        text = text,
        modifier = modifier
            .clip(CircleShape)
            .size(size)
            .background(if (isHighPriority) Color.Red else MaterialTheme.colors.primary)
            .wrapContentSize(Alignment.Center),
        color = MaterialTheme.colors.onPrimary,
        fontSize = fontSize,
        textAlign = TextAlign.Center
    )
}

@Composable
fun ContactPhotoIcon(modifier: Modifier = Modifier, imageState: Bitmap, size: Dp) {
    // Crop scales the bitmap to fill the square and clips the overflow, so non-square photos still
    // fill the circle.
    Image(
        bitmap = imageState.asImageBitmap(),
        contentDescription = "Contact image",
        modifier = modifier
            .clip(CircleShape)
            .size(size),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun ErrorIcon(size: Dp) {
    // The icon is centred in a red circle of the given size.
    Box(
        Modifier
            .background(Color.Red, CircleShape)
            .size(size),
        Alignment.Center
    ) {
        Icon(painterResource(R.drawable.ic_highpriority), "Important", tint = Color.White)
    }
}
