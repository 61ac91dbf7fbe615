/*
 * Draws a square, rounded thumbnail for a message attachment, choosing its look from the
 * attachment's FileTypes value and, for any other value, from the MIME type looked up from its
 * name. Photos and videos show the bitmap passed in when there is one. When it is null, the image
 * and video composables call setThumbnail as their placeholder branch enters composition, and show
 * an icon until the caller recomposes them with a bitmap. PDFs, audio and unmatched types only
 * show a bordered icon. Loading the bitmap and passing it back is left to whoever supplies
 * setThumbnail.
 */
package com.tallera.secure68.composables

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Attachment
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tallera.common.enums.FileTypes
import com.tallera.common.utils.getMimeType

/**
 * Default edge of the thumbnail square; VideoThumbnail makes its play icon half of the size
 * passed, so 50.dp at this default.
 */
val ATTACHMENT_BOX_SIZE = 100.dp

@Composable
fun MsmAttachmentThumbnail(
    modifier: Modifier = Modifier,
    size: Dp = ATTACHMENT_BOX_SIZE,
    fileType: FileTypes,
    name: String,
    thumbnail: Bitmap?,
    setThumbnail: () -> Unit,
    tint: Color = MaterialTheme.colors.onBackground
) {
    // Padding comes before clip and size, so the 8.dp lies outside the clipped square: at the
    // default size a 100.dp rounded box sits in a 116.dp footprint.
    Box(
        modifier = modifier
            .padding(8.dp)
            .clip(RoundedCornerShape(8.dp))
            .size(size),
        contentAlignment = Alignment.TopStart
    ) {
        // The else branch covers every FileTypes value other than the four listed here.
        when (fileType) {
            FileTypes.PHOTO -> ImageThumbnail(
                thumbnail = thumbnail,
                tint = tint,
                setThumbnail = setThumbnail
            )

            FileTypes.VIDEO -> VideoThumbnail(
                thumbnail = thumbnail,
                tint = tint,
                size = size,
                setThumbnail = setThumbnail
            )

            FileTypes.PDF -> NonImageThumbnail(
                icon = Icons.Default.PictureAsPdf,
                tint = tint
            )

            FileTypes.AUDIO -> NonImageThumbnail(
                icon = Icons.Default.Mic,
                tint = tint
            )

            else -> {
                // Unknown file types fall back to the MIME type guessed from the file name
                val mimeType = remember(name) {
                    // Kept across recompositions and computed again when the name changes.
                    getMimeType(name)
                }
                // Checks run in order: video prefix, image prefix, audio prefix, then an exact
                // application/pdf match. For example, video/mp4 gets the video thumbnail, and a
                // null MIME type fails every check and ends on the generic attachment icon.
                if (mimeType?.startsWith("video") == true) {
                    VideoThumbnail(
                        thumbnail = thumbnail,
                        tint = tint,
                        size = size,
                        setThumbnail = setThumbnail
                    )
                } else {
                    if (mimeType?.startsWith("image") == true) {
                        ImageThumbnail(
                            thumbnail = thumbnail,
                            tint = tint,
                            setThumbnail = setThumbnail
                        )
                    } else {
                        if (mimeType?.startsWith("audio") == true) {
                            NonImageThumbnail(
                                icon = Icons.Default.Mic,
                                tint = tint
                            )
                        } else {
                            if (mimeType == "application/pdf") {
                                NonImageThumbnail(
                                    icon = Icons.Default.PictureAsPdf,
                                    tint = tint
                                )
                            } else {
                                NonImageThumbnail(
                                    icon = Icons.Default.Attachment,
                                    tint = tint
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun VideoThumbnail(
    thumbnail: Bitmap?,
    tint: Color,
    size: Dp,
    setThumbnail: (() -> Unit)?
) {
    // With a bitmap, the image fills the box and a slightly transparent white play icon is centred
    // over it.
    if (thumbnail != null) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The bitmap here is non-null, so ImageThumbnail takes its image branch and does not
            // call setThumbnail again.
            ImageThumbnail(
                thumbnail = thumbnail,
                tint = tint,
                setThumbnail = setThumbnail
            )

            Icon(
                modifier = Modifier
                    .size(size / 2)
                    .align(Alignment.Center),
                imageVector = Icons.Default.PlayArrow,
                contentDescription = "Attachment thumbnail",
                tint = Color.White.copy(alpha = 0.85f)
            )
        }
    } else {
        // No thumbnail yet: ask for one to be loaded and show a placeholder icon meanwhile
        LaunchedEffect(Unit) {
            // Keyed on Unit, so this runs when the branch enters composition, not on each
            // recomposition. If no bitmap ever arrives, it is not called again while this branch
            // stays shown.
            setThumbnail?.invoke()
        }

        NonImageThumbnail(
            icon = Icons.Default.PlayArrow,
            tint = tint
        )
    }
}

@Composable
fun ImageThumbnail(
    thumbnail: Bitmap?,
    tint: Color,
    setThumbnail: (() -> Unit)?
) {
    if (thumbnail != null) {
        // Crop fills the whole box, trimming the overflowing side rather than leaving empty bands.
        Image(
            bitmap = thumbnail.asImageBitmap(),
            modifier = Modifier.fillMaxSize(),
            contentDescription = "Attachment thumbnail",
            contentScale = ContentScale.Crop
        )
    } else {
        // No thumbnail yet: ask for one to be loaded and show a placeholder icon meanwhile
        LaunchedEffect(Unit) {
            // Same single call on entering composition as in VideoThumbnail; a null setThumbnail
            // just leaves the placeholder in place.
            setThumbnail?.invoke()
        }

        NonImageThumbnail(
            icon = Icons.Default.Image,
            tint = tint
        )
    }
}

@Composable
fun NonImageThumbnail(icon: ImageVector, tint: Color) {
    // The 4.dp border and the glyph share the tint, and fillMaxSize makes the icon take the
    // caller's box. This is the placeholder shown for every attachment without a bitmap.
    Icon(
        modifier = Modifier
            .border(4.dp, tint, RoundedCornerShape(8.dp))
            .fillMaxSize(),
        imageVector = icon,
        contentDescription = "Attachment",
        tint = tint
    )
}
