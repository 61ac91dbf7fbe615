package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tallera.secure67.R
import com.tallera.secure67.models.SelectedContact

/**
 * Shows a button that clears all selected contacts and, when maxContacts is nonzero, a
 * selected/maximum count.
 */
@Composable
fun SelectedContactsRemoveAllRow(
    maxContacts: Int,
    selectedContacts: List<SelectedContact>,
    removeAllSelected: () -> Unit
) {
    //  #1. State.

    // 1.1. Calculating whether the number of selected contacts exceeds the allowed maximum.
    // Determining whether the count of currently selected contacts is greater than `maxContacts`
    // (a `maxContacts` of 0 means no limit).
    val isMaxContactsExceeded = derivedStateOf {
        // With maxContacts 5, six selected gives true and exactly five gives false, so reaching
        // the limit is not flagged. A maxContacts of 0 always gives false.
        selectedContacts.size > maxContacts && maxContacts != 0
    }

    //  #2. UI.

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // 2.1. Remove all button.
        Button(
            shape = CircleShape,
            onClick = { removeAllSelected() },
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_minus),
                contentDescription = null,
            )
        }

        // 2.2. Contacts count indicator.
        if (maxContacts != 0) {
            // weight(1f) takes the rest of the row and wrapContentWidth(Alignment.End) pushes the
            // indicator to its right edge. The indicator only shows when a limit is set, so "n/0"
            // never appears.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .wrapContentWidth(Alignment.End)
                    .then(
                        other = if (isMaxContactsExceeded.value) {
                            // The background comes before padding(4.dp) in the chain, so the red
                            // circle also covers that 4dp padding around the content.
                            Modifier.background(
                                color = Color.Red,
                                shape = CircleShape,
                            )
                        } else {
                            Modifier
                        }
                    )
                    .padding(4.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Exclamation mark to indicate the maximum number of contacts is exceeded.
                if (isMaxContactsExceeded.value) {
                    Text(
                        text = "!",
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }

                // The spacer is kept even without the "!", so the count always has a 4dp gap
                // before it.
                Spacer(Modifier.width(4.dp))

                // Text indicating the number of selected contacts out of the maximum limit.
                Text(
                    text = "${selectedContacts.size}/$maxContacts",
                    color = if (isMaxContactsExceeded.value) {
                        // White stays readable on the red background used when the limit is
                        // exceeded.
                        Color.White
                    } else {
                        MaterialTheme.colors.onSurface
                    }
                )
            }
        }
    }
}
