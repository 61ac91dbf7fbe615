/*
 * Draws one contact as a list row: a photo or initial with an availability dot, the name with an
 * optional away message, and a checkbox when selection is on. The caller owns the selection state
 * and loading. It passes `checked` in and receives taps through `toggleContactSelected` and
 * `showContactDetails`. The image loader `setImage` gets the contact's picture flag, id and
 * version plus a callback for the bitmap.
 */
package com.tallera.secure67.composables

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.utils.cardSpacing
import com.tallera.secure67.networking.responseClasses.MsmContact
import kotlinx.coroutines.Job

/**
 * The first and last flags pick the corner rounding, so stacked rows read as one card. The
 * optional `color` tints the row over the surface.
 */
@Composable
fun ContactRow(
    contact: MsmContact,
    showContactDetails: (Int) -> Unit,
    setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    checked: Boolean,
    selectable: Boolean,
    toggleContactSelected: () -> Unit,
    isFirstItem: Boolean = false,
    isLastItem: Boolean ,
    color:Color? = null
) {
    // A lone row (first and last) is rounded on all corners, the last row only at the bottom, the
    // first only at the top, and middle rows stay square so neighbours join without gaps.
    val shape = if (isFirstItem && isLastItem)
        RoundedCornerShape(cardSpacing)
    else if (isLastItem)
        RoundedCornerShape(bottomStart = cardSpacing, bottomEnd = cardSpacing)
    else if (isFirstItem)
        RoundedCornerShape(topStart = cardSpacing, topEnd = cardSpacing)
    else
        RectangleShape

    Surface(
        shape= shape,
        color = MaterialTheme.colors.surface,
        elevation = 4.dp
    ) {
        // The row-wide click toggles selection only while `selectable` is true; otherwise taps on
        // the row body do nothing.
        Row(
            modifier = Modifier
                .then(if (color != null) Modifier.background(color) else Modifier)
                .clickable {
                    if (selectable) {
                        toggleContactSelected()
                    }
                }
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.padding(4.dp)) {
                // The photo has its own click handler, so tapping it opens contact details instead
                // of toggling selection. The wrapper lambda fixes this contact's picture flag, id
                // and version, leaving only the bitmap callback to be supplied.
                ContactPhotoOrLetter(
                    modifier = Modifier
                        .padding(0.dp)
                        .clickable {
                            showContactDetails(contact.contactId)
                        },
                    firstLetter = contact.name[0],
                    size = 50.dp,
                    setImage = { onImageLoaded ->
                        setImage(
                            contact.hasPicture,
                            contact.contactId,
                            contact.pictureVersion,
                            onImageLoaded
                        )
                    },
                    contactId = contact.contactId,
                    pictureVersion = contact.pictureVersion
                )

                // Aligned to the Box's bottom-end corner so the dot overlaps the photo. A contact
                // counts as available exactly when notifications are not disabled.
                AvailableIndicator(
                    modifier = Modifier.align(Alignment.BottomEnd),
                    size = 14.dp,
                    available = !contact.disableNotifications
                )
            }

            //MAIN TEXT
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Text(text = contact.name, fontSize = 18.sp)
                // The away message shows, dimmed to 60% alpha and in italics, only when
                // notifications are disabled.
                if (contact.disableNotifications) {
                    Text(
                        text = contact.awayMessage,
                        color = LocalContentColor.current.copy(alpha = 0.6f),
                        fontStyle = FontStyle.Italic
                    )
                } else {
                    // to ensure that when there is no away message, the separator height stays the same
                    Text(text = "")
                }
            }

            // With `onCheckedChange` null the checkbox only displays `checked`. Toggling happens
            // through the row's click handler.
            if (selectable) {
                Checkbox(
                    checked = checked,
                    onCheckedChange = null,
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(8.dp),
                    colors = msmCheckboxColors()
                )
            }
        }
    }
}
