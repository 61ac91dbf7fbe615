/*
 * Draws circular avatars: a role gets a bordered role glyph, while a contact gets its photo, a
 * shimmering placeholder while the photo loads, or its initial on a colored circle. The two
 * ContactOrRoleIcon overloads branch on isRole and pass contact data to ContactPhotoOrLetter. That
 * function asks ContactImageController for a bitmap, which comes back through a callback into
 * local Compose state holding the bitmap and a loading flag. RoundLetterIcon, ContactPhotoIcon and
 * RoleIcon do the drawing, and ErrorIcon is a separate red warning badge.
 */
package com.tallera.secure70.composables

import android.graphics.Bitmap
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.R
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.controllers.ContactOrRoleIconController
import com.tallera.secure70.models.ContactPictureData
import com.tallera.secure70.models.ThreadContactInterface
import com.tallera.secure70.networking.resultClasses.ContactDetail
import com.tallera.secure70.utils.BaseRoleIcon
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import kotlinx.coroutines.launch

@Composable
fun ContactOrRoleIcon(
    modifier: Modifier = Modifier,
    size: Dp,
    threadContact: ThreadContactInterface,
    contactOrRoleIconController: ContactOrRoleIconController
) {
    // Roles skip the contact lookup entirely.
    if (threadContact.isRole()) RoleIcon(size)
    else {
        // The lookup runs again when the contact id changes; other recompositions reuse the cached result.
        val contact = remember(threadContact.contactId) { contactOrRoleIconController.findContact(threadContact.contactId) }
        // ContactPhotoOrLetter accepts a null contact and then draws a blank circle.
        ContactPhotoOrLetter(modifier, size, contact, contactOrRoleIconController)
    }
}

@Composable
fun ContactOrRoleIcon(
    modifier: Modifier = Modifier,
    size: Dp,
    contactDetail: ContactDetail,
    contactImageController: ContactImageController
) {
    // ContactDetail is passed straight through as picture data, so this overload needs no lookup.
    if (contactDetail.isRole()) RoleIcon(size)
    else ContactPhotoOrLetter(modifier, size, contactDetail, contactImageController)
}

@Composable
fun ContactPhotoOrLetter(
    modifier: Modifier = Modifier,
    size: Dp,
    data: ContactPictureData?,
    contactImageController: ContactImageController
) {
    // This state is remembered without keys, so the bitmap survives recomposition until the effect
    // below clears or replaces it.
    val (bitmap, setImageState) = remember { mutableStateOf<Bitmap?>(null) }
    val (loading, setLoading) = remember { mutableStateOf(false) }
    // The setters from mutableStateOf are stable, so this callback is built once and the
    // controller always receives the same instance.
    val setImageAndCancelLoading = remember (setImageState, setLoading){
        { image: Bitmap? ->
            setImageState(image)
            setLoading(false)
        }
    }
    // When either key changes, the previous effect is cancelled, along with the child coroutine it
    // launched. With null data, nothing is requested and the state is left as it is.
    LaunchedEffect(data?.contactId, data?.pictureHash) {
        // NOTE: if data is different (but id same) it means that photo update is needed
        if (data != null) {
            setLoading(true)
            // Clearing the old bitmap means that a callback delivering null shows the letter
            // rather than a stale photo.
            setImageState(null)
            // The coroutine is a child of the effect scope, so it stops when the keys change or
            // the composable leaves the composition.
            launch {
                contactImageController.setContactPhoto(data, setImageAndCancelLoading)
            }
        }
    }
    // While loading, a placeholder is drawn over a generic account icon, with a white shimmer that
    // restarts every 1700 ms.
    if (loading) Icon(
        imageVector = Icons.Default.AccountCircle,
        contentDescription = "loading",
        modifier = modifier
            .placeholder(
                visible = true,
                shape = CircleShape,
                color = Color.Gray,
                highlight = PlaceholderHighlight.shimmer(
                    highlightColor = Color.White,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1700),
                        repeatMode = RepeatMode.Restart
                    )
                )
            )
            .size(size)
    )
    else{
        if (bitmap != null) {
            ContactPhotoIcon(modifier, bitmap, size)
        }
        if (bitmap == null) {
            // For example, a firstLetter of 'a' is drawn as "A". With no data, a single space
            // leaves an empty colored circle.
            val s = if (data != null) data.firstLetter.toString().uppercase() else " "
            RoundLetterIcon(modifier, s, size)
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
    // High priority swaps the theme's primary fill for red.
    val color = if (isHighPriority) Color.Red else MaterialTheme.colors.primary
    // The font size is half the circle: 40.dp at a font scale of 1 becomes 40 sp and then 20 sp.
    Text(
        text = text,
        modifier = modifier
            .clip(CircleShape)
            .size(size)
            .background(color)
            .wrapContentSize(align = Alignment.Center),
        color = MaterialTheme.colors.onPrimary,
        fontSize = (with(LocalDensity.current) { size.toSp() }.value /2).sp,
        textAlign = TextAlign.Center
    )
}

@Composable
fun ContactPhotoIcon(
    modifier: Modifier = Modifier,
    imageState: Bitmap,
    size: Dp
) {
    // Crop fills the whole circle and trims whichever axis overflows.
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
    // The red circle is sized by size, while the icon inside keeps the drawable's own size.
    Box(
        modifier = Modifier
            .background(Color.Red, CircleShape)
            .size(size),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_highpriority),
            contentDescription = "Important",
            tint = Color.White
        )
    }
}

@Composable
fun RoleIcon(
    size: Dp,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val borderColor = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.primaryVariant
    // Clipping comes first so that the fill and the click ripple stay inside the circle. The
    // selected state fills with primary, and the background and click handler are only added when
    // they apply.
    val modifier = Modifier
        .clip(CircleShape)
        .border(1.dp, borderColor, CircleShape)
        .size(size)
        .then(if (selected) Modifier.background(MaterialTheme.colors.primary) else Modifier)
        .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
    Box(modifier, contentAlignment = Alignment.Center) {
        // The glyph is half the diameter, and it turns onPrimary when selected so it contrasts
        // with the filled background.
        BaseRoleIcon(Modifier.size(size / 2), if (selected) MaterialTheme.colors.onPrimary else MaterialTheme.colors.primary)
    }
}
