/*
 * Draws one contact as a row of a card list: a photo or first letter with an availability dot, the
 * name, an optional italic away message and an optional checkbox. The corners are rounded
 * according to the first and last flags, so stacked rows read as one card. Tapping the row toggles
 * selection only when it is selectable. Tapping the photo opens details for the contact id.
 * Loading the picture is left to the caller's setImage, which gets the contact's picture flag, id,
 * version and a bitmap callback and returns a Job.
 */
package com.tallera.secure68.composables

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.utils.cardSpacing
import com.tallera.secure68.networking.responseClasses.MsmContact
import kotlinx.coroutines.Job

@Composable
fun ContactRow(
    contact: MsmContact,
    showContactDetails: (Int) -> Unit,
    setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    checked: Boolean,
    selectable: Boolean,
    toggleContactSelected: () -> Unit,
    isFirstItem: Boolean = false,
    isLastItem: Boolean,
    color: Color? = null,
) {
    // The four cases decide the corners. First and last together (a list of one) rounds all
    // corners, last alone rounds the bottom, first alone rounds the top, and middle rows stay
    // square so neighbouring rows join without gaps.
    val shape = if (isLastItem && isFirstItem) {
        RoundedCornerShape(cardSpacing)
    } else if (isLastItem) {
        RoundedCornerShape(bottomStart = cardSpacing, bottomEnd = cardSpacing)
    } else if (isFirstItem) {
        RoundedCornerShape(topStart = cardSpacing, topEnd = cardSpacing)
    } else {
        RectangleShape
    }

    Surface(
        shape = shape,
        color = MaterialTheme.colors.surface,
        elevation = 4.dp
    ) {
        Row(
            modifier = Modifier
                .then(
                    if (color != null) {
                        // The optional tint is drawn over the Surface colour; with no color given,
                        // the plain Modifier leaves the surface colour showing.
                        Modifier.background(color)
                    } else {
                        Modifier
                    }
                )
                .clickable(
                    onClick = remember(selectable, toggleContactSelected) {
                        {
                            // The handler is remembered with selectable and the toggle callback as
                            // keys, so it is rebuilt only when one of them changes; on a row that
                            // is not selectable, a tap does nothing.
                            if (selectable)
                                toggleContactSelected()
                        }
                    }
                )
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.padding(4.dp)
            ) {
                // The photo has its own clickable, so a tap on it opens details instead of
                // toggling the row.
                ContactPhotoOrLetter(
                    modifier = Modifier
                        .padding(0.dp)
                        .clickable(
                            onClick = { showContactDetails(contact.contactId) }
                        ),
                    firstLetter = contact.name[0],
                    size = 50.dp,
                    setImage = { cb ->
                        setImage(
                            contact.hasPicture,
                            contact.contactId,
                            contact.pictureVersion,
                            cb
                        )
                    },
                    contactId = contact.contactId,
                    pictureVersion = contact.pictureVersion
                )
                // The dot is aligned to the bottom end of the Box, so it overlaps the photo's
                // corner; it shows as available unless notifications are disabled.
                AvailableIndicator(
                    modifier = Modifier.align(Alignment.BottomEnd),
                    size = 14.dp,
                    available = !contact.disableNotifications
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //Name
                Text(contact.name, fontSize = 18.sp)
                // The away message appears only while notifications are disabled.
                if (contact.disableNotifications) {
                    Text(
                        contact.awayMessage,
                        color = LocalContentColor.current.copy(alpha = 0.6f),
                        fontStyle = FontStyle.Italic
                    )
                } else {
                    // The empty Text still takes up a line, so rows with and without an away
                    // message keep a similar height.
                    Text("")
                }
            }
            if (selectable) {
                // onCheckedChange is null, so the checkbox only shows the caller's checked state,
                // and the row's click toggles it.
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
