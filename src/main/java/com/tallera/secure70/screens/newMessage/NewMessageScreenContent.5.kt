package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tallera.secure70.models.SelectedContactWithName

/**
 * Shows a clear-all button and, when a limit is set, a "count/limit" badge that turns red with "!"
 * once the limit is passed.
 */
@Composable
fun SelectedContactsRemoveAllRow(
    maxContacts: Int,
    selectedContacts: List<SelectedContactWithName>,
    removeAllSelected: () -> Unit
) {
    // a limit of 0 means there is no limit
    val maxContactsExceeded by derivedStateOf {
        // Only a count strictly above the limit is flagged, so 6 of 5 is flagged but 5 of 5 is
        // not.
        selectedContacts.size > maxContacts && maxContacts != 0
    }

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {

        // button to remove all selected contacts
        Button(
            onClick = { removeAllSelected() },
            shape = CircleShape,
            content = { Icon(Icons.Default.Close, null) }
        )

        if (maxContacts != 0) {
            // The weight pushes the badge to the far end, and wrapping its width keeps the red
            // background to the badge's own content.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .wrapContentWidth(Alignment.End)
                    .then(
                        if (maxContactsExceeded) {
                            Modifier.background(
                                color = Color.Red,
                                shape = CircleShape
                            )
                        } else {
                            Modifier
                        }
                    )
                    .padding(4.dp)
            ) {
                if (maxContactsExceeded) {
                    Text(
                        text = "!",
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = "${selectedContacts.count()}/$maxContacts",
                    color = if (maxContactsExceeded) {
                        Color.White
                    } else {
                        MaterialTheme.colors.onSurface
                    }
                )
            }
        }
    }
}
