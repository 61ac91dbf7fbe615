package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.tallera.secure70.models.SelectedContactWithName

// Shows the selected contacts in chunks inside a bounded list with a remove-all row below it.
@Composable
fun SelectedContactsRows(
    selectedContacts: List<SelectedContactWithName>,
    toggleContactIdSelected: (Int) -> Unit,
    toggleContactNameSelected: (String) -> Unit,
    toggleRoleSelected: (Int) -> Unit,
    maxContacts: Int,
    removeAllSelected: () -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        Column(
            modifier =
                Modifier.heightIn(
                    min = 0.dp,
                    max = 160.dp,
                )
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colors.surface)
                    .fillMaxWidth(),
        ) {
            val chunkedContacts by derivedStateOf {
                // Each chunk of up to 100 contacts becomes one lazy item; 250 contacts give three
                // items of 100, 100 and 50.
                selectedContacts.chunked(100)
            }
            // Weight without fill lets the list shrink to its content but never grow past the 160
            // dp cap, so a long selection scrolls inside the box.
            LazyColumn(
                modifier = Modifier.weight(1f, fill = false),
                contentPadding =
                    if (selectedContacts
                            .isNotEmpty()
                    ) {
                        PaddingValues(start = 4.dp, end = 4.dp, bottom = 8.dp)
                    } else {
                        // With nothing selected the padding is zero, so the empty box takes no
                        // height.
                        PaddingValues(0.dp)
                    },
            ) {
                items(chunkedContacts) { row ->
                    SelectedContactsItem(
                        row,
                        toggleContactIdSelected,
                        toggleContactNameSelected,
                        toggleRoleSelected,
                    )
                }
            }
        }
        // The remove-all row is only shown when at least one contact is selected.
        if (selectedContacts
                .isNotEmpty()
        ) {
            SelectedContactsRemoveAllRow(maxContacts, selectedContacts, removeAllSelected)
        }
    }
}
