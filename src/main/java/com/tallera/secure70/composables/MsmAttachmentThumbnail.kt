/*
 * Draws a square, rounded-corner preview for one attachment, choosing what to show from its file
 * type. PHOTO, VIDEO, PDF and AUDIO are mapped directly. Any other type falls back to the MIME
 * type derived from the name. The image and video previews draw the bitmap when one is given.
 * Otherwise they call setThumbnail once and show a placeholder icon, so the caller is expected to
 * recompose later with a non-null thumbnail.
 */
package com.tallera.secure70.composables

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
 * Inner edge only: the 8.dp padding below sits outside it, so the default box takes 116 dp in
 * layout.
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
    // Padding comes before clip and size, so the rounded clip and the fixed size apply to the area
    // inside the padding.
    Box(
        modifier = modifier
            .padding(8.dp)
            .clip(RoundedCornerShape(8.dp))
            .size(size),
    ) {
        when (fileType) {
            FileTypes.PHOTO -> ImageThumbnail(thumbnail, tint, setThumbnail)
            FileTypes.VIDEO -> VideoThumbnail(thumbnail, tint, size, setThumbnail)
            FileTypes.PDF -> NonImageThumbnail(Icons.Default.PictureAsPdf, tint)
            FileTypes.AUDIO -> NonImageThumbnail(Icons.Default.Mic, tint)
            else -> {
                // Other file types are classified by the MIME type derived from the file name
                val mimeType = remember(name) {
                    // Keyed on name, so the MIME type is worked out once per name while this call
                    // stays in composition and is recomputed if name changes.
                    getMimeType(name)
                }
                when {
                    // Prefix checks match the top-level type, so "image/png" and "image/jpeg" both
                    // reach ImageThumbnail. A null MIME type fails every check, including the pdf
                    // equality, and ends at the Attachment icon.
                    mimeType?.startsWith("video") == true -> VideoThumbnail(thumbnail, tint, size, setThumbnail)
                    mimeType?.startsWith("image") == true -> ImageThumbnail(thumbnail, tint, setThumbnail)
                    mimeType?.startsWith("audio") == true -> NonImageThumbnail(Icons.Default.Mic, tint)
                    mimeType == "application/pdf" -> NonImageThumbnail(Icons.Default.PictureAsPdf, tint)
                    else -> NonImageThumbnail(Icons.Default.Attachment, tint)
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
    // With Unit as key, the request effect runs when the null branch enters composition. It is not
    // repeated while the thumbnail stays null. It fires again only if the branch leaves
    // composition and later comes back.
    if (thumbnail != null) {
        Box {
            // This call always gets a non-null bitmap, so its own request branch never runs here.
            ImageThumbnail(thumbnail, tint, setThumbnail)
            // The play glyph is half the box edge, 50 dp for the default 100 dp, centred over the
            // image.
            Icon(
                contentDescription = "Attachment thumbnail",
                imageVector = Icons.Default.PlayArrow,
                modifier = Modifier
                    .size(size / 2)
                    .align(Alignment.Center),
                tint = Color.White.copy(alpha = 0.85f)
            )
        }
    } else {
        // No thumbnail yet: ask for one and show a placeholder icon meanwhile
        LaunchedEffect(Unit) { setThumbnail?.invoke() }
        NonImageThumbnail(Icons.Default.PlayArrow, tint)
    }
}

@Composable
fun ImageThumbnail(
    thumbnail: Bitmap?,
    tint: Color,
    setThumbnail: (() -> Unit)?
) {
    // Same once-per-entry request pattern as in VideoThumbnail.
    if (thumbnail != null) {
        // Crop keeps the aspect ratio and trims the overflow, so a non-square bitmap still fills
        // the square box.
        Image(
            contentDescription = "Attachment thumbnail",
            bitmap = thumbnail.asImageBitmap(),
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    } else {
        // No thumbnail yet: ask for one and show a placeholder icon meanwhile
        LaunchedEffect(Unit) { setThumbnail?.invoke() }
        NonImageThumbnail(Icons.Default.Image, tint)
    }
}

@Composable
fun NonImageThumbnail(
    icon: ImageVector,
    tint: Color
) {
    // The tint colours both the glyph and the 4 dp border, which uses the same 8 dp corner radius
    // as the outer clip.
    Icon(
        contentDescription = "Attachment",
        imageVector = icon,
        modifier = Modifier
            .border(4.dp, tint, RoundedCornerShape(8.dp))
            .fillMaxSize(),
        tint = tint
    )
}
