/*
 * Renders a square, rounded preview for an attachment, choosing how to draw it from the file type.
 * MsmAttachmentThumbnail picks a renderer from the FileTypes value, or, for any other value, from
 * the MIME type derived from the name. The photo and video renderers draw the supplied bitmap when
 * it is present. When it is null they show a placeholder icon and call setThumbnail from a
 * LaunchedEffect, so the caller must load the bitmap and recompose with it. PDF, audio and
 * unmatched files always get a bordered icon.
 */
package com.tallera.secure67.composables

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
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Image as ImageIcon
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
 * Default side length; VideoThumbnail sizes its play overlay at half of it, so 50.dp by default.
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
    tint: Color = MaterialTheme.colors.onBackground,
) {
    // Padding comes before size, so the content is size square and the whole footprint is size
    // plus 16.dp, e.g. 116.dp by default.
    Box(
        modifier = modifier
            .padding(8.dp)
            .clip(RoundedCornerShape(8.dp))
            .size(size),
        contentAlignment = Alignment.TopStart
    ) {
        // The explicit FileTypes branches win, and the name-based MIME lookup runs only for the
        // remaining values.
        when(fileType) {
            FileTypes.PHOTO -> ImageThumbnail(thumbnail, tint, setThumbnail)
            FileTypes.VIDEO -> VideoThumbnail(thumbnail, tint, size, setThumbnail)
            FileTypes.PDF -> NonImageThumbnail(Icons.Default.PictureAsPdf, tint)
            FileTypes.AUDIO -> NonImageThumbnail(Icons.Default.Mic, tint)
            else -> {
                // For any other fileType, fall back to the MIME type

                // Get an additional file type from the passed name
                val mimeType = remember(name) { getMimeType(name) }

                when {
                    // Checks run top to bottom, and a null MIME type fails every one of them, so
                    // it falls through to the generic attachment icon.
                    mimeType?.startsWith("video") == true -> VideoThumbnail(thumbnail, tint, size, setThumbnail)
                    mimeType?.startsWith("image") == true -> ImageThumbnail(thumbnail, tint, setThumbnail)
                    mimeType?.startsWith("audio") == true -> NonImageThumbnail(Icons.Default.Mic, tint)
                    // An exact match, unlike the prefix checks above it.
                    mimeType == "application/pdf" -> NonImageThumbnail(Icons.Default.PictureAsPdf, tint)
                    else -> NonImageThumbnail(Icons.Default.Attachment, tint)
                }
            }
        }
    }
}

@Composable
fun VideoThumbnail(thumbnail: Bitmap?, tint: Color, size: Dp, setThumbnail: (() -> Unit)?) {
    if(thumbnail != null) {
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            // The bitmap is non-null here, so ImageThumbnail never calls setThumbnail; the play
            // icon is drawn after it, so it sits on top.
            ImageThumbnail(thumbnail, tint, setThumbnail)
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = "Attachment thumbnail",
                modifier = Modifier
                    .size(size / 2f)
                    .align(Alignment.Center),
                tint = Color.White.copy(alpha = 0.85f)
            )
        }
    } else {
        // Keyed on Unit, so the effect runs once when this branch enters composition and not again
        // on recomposition.
        LaunchedEffect(Unit) {
            setThumbnail?.invoke()
        }

        NonImageThumbnail(Icons.Default.PlayArrow, tint)
    }
}

@Composable
fun ImageThumbnail(thumbnail: Bitmap?, tint: Color, setThumbnail: (() -> Unit)?) {
    if(thumbnail != null){
        // Crop fills the square box, trimming the edges of a non-square bitmap.
        Image(
            bitmap = thumbnail.asImageBitmap(),
            contentDescription = "Attachment thumbnail",
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    } else {
        LaunchedEffect(Unit) {
            setThumbnail?.invoke()
        }

        NonImageThumbnail(Icons.Default.ImageIcon, tint)
    }
}
@Composable
fun NonImageThumbnail(icon: ImageVector, tint: Color) {
    // The border uses the same tint as the icon and is drawn inside the box, which is already
    // clipped.
    Icon(
        imageVector = icon,
        contentDescription = "Attachment",
        modifier = Modifier
            .border(4.dp, tint, RoundedCornerShape(8.dp))
            .fillMaxSize(),
        tint = tint
    )
}
