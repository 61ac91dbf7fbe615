/*
 * Draws a round contact avatar: a shimmering placeholder while a caller-supplied loader runs, then
 * the loaded bitmap cropped to a circle, or the uppercase first letter on a coloured disc if no
 * bitmap arrived. ContactPhotoOrLetter keeps the bitmap and a loading flag in remembered state and
 * hands the loader a callback that fills one and clears the other. It then picks RoundLetterIcon
 * or ContactPhotoIcon from those two values. ErrorIcon stands apart as a red disc with a white
 * high-priority drawable.
 */
package com.tallera.secure67.composables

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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
 * setImage starts the load and must return its Job. It reports the result through the callback it
 * is given, and passing null there means the letter is shown.
 */
@Composable
fun ContactPhotoOrLetter(
    modifier: Modifier = Modifier,
    firstLetter: Char,
    size: Dp,
    setImage: (setImageState: (Bitmap?) -> Unit) -> Job,
    contactId: Int,
    pictureVersion: Int,
) {
    val (imageState, setImageState) = remember { mutableStateOf<Bitmap?>(null) }
    val (loading, setLoading) = remember { mutableStateOf(false) }

    // The bitmap and the loading flag are set together, so a null result ends the placeholder and
    // falls through to the letter.
    val setImageAndCancelLoading : (Bitmap?) -> Unit = { image ->
        setImageState(image)
        setLoading(false)
    }

    // Reload the picture whenever the contact or its picture version changes; the load is cancelled on dispose
    DisposableEffect(contactId, pictureVersion) {
        // Clearing the old bitmap first keeps the previous contact's photo from appearing after
        // the next load finishes.
        setLoading(true)
        setImageState(null)

        val job = setImage(setImageAndCancelLoading)
        // Compose runs this dispose before the effect restarts for new keys, so the old Job is
        // cancelled before the next load begins.
        onDispose { job.cancel() }
    }

    if(loading){
        // The white shimmer sweeps once every 1700 ms and restarts from the start each cycle.
        val highlight: PlaceholderHighlight? = PlaceholderHighlight.shimmer(
            highlightColor = Color.White,
            animationSpec = infiniteRepeatable(animation = tween(1700), repeatMode = RepeatMode.Restart)
        )
        Icon(
            modifier = modifier.placeholder(visible = loading, color = Color.Gray, shape = CircleShape, highlight = highlight).size(size),
            imageVector = Icons.Default.AccountCircle,
            contentDescription = "loading"
        )
    }else{
        // The two checks are exclusive, so exactly one of the photo or the letter is drawn.
        if (imageState != null) {
            ContactPhotoIcon(modifier, imageState, size)
        }

        if (imageState == null) {
            RoundLetterIcon(modifier, firstLetter.toString().uppercase(), size)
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
    // The text is half the circle's diameter. At font scale 1, a size of 40.dp becomes 40.sp,
    // giving 20.sp.
    val fontSize =  with(LocalDensity.current) { size.toSp() } / 2
    // Clipping and the background come before wrapContentSize, so the disc fills the full size
    // while the text is centred inside it.
    Text(
        text = text,
        modifier = modifier
            .clip(CircleShape)
            .size(size)
            .background(if (isHighPriority) Color.Red else MaterialTheme.colors.primary)
            .wrapContentSize(align = Alignment.Center),
        color = MaterialTheme.colors.onPrimary,
        fontSize = fontSize,
        textAlign = TextAlign.Center
    )
}

@Composable
fun ContactPhotoIcon(modifier: Modifier = Modifier, imageState: Bitmap, size: Dp) {
    // Crop fills the whole circle, trimming the longer side of a non-square bitmap.
    Image(
        bitmap = imageState.asImageBitmap(),
        contentDescription = "Contact image",
        contentScale = ContentScale.Crop,
        modifier = modifier
            .clip(CircleShape)
            .size(size)
    )
}

@Composable
fun ErrorIcon(size: Dp) {
    Box(
        modifier = Modifier
            .background(Color.Red, shape = CircleShape)
            .size(size),
        contentAlignment = Alignment.Center
    ){
        Icon(
            painterResource(R.drawable.ic_highpriority),
            contentDescription = "Important",
            tint = Color.White
        )
    }
}
