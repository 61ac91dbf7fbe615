package com.tallera.secure67.screens.newMessage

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
import com.tallera.secure67.models.SelectedContact

@Composable
fun SelectedContactsRows(
    selectedContacts: List<SelectedContact>,
    toggleContactIdSelected: (contactId: Int) -> Unit,
    toggleContactNameSelected: (name: String) -> Unit,
    maxContacts: Int,
    removeAllSelected: () -> Unit
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        Column(
            modifier = Modifier
                .heightIn(min = 0.dp, max = 160.dp)
                .clip(shape = RoundedCornerShape(8.dp))
                .background(color = MaterialTheme.colors.surface)
                .fillMaxWidth()
        ) {
            // Each lazy item holds up to 100 contacts, so 250 contacts give three items of 100,
            // 100 and 50, and an empty list gives none.
            val chunkedContacts by derivedStateOf {
                val chunkSize = 100
                selectedContacts.chunked(chunkSize)
            }
            // With fill = false the list takes only the height its rows need, up to the 160dp cap.
            LazyColumn(
                modifier = Modifier.weight(weight = 1f, fill = false),
                contentPadding = if (selectedContacts.isNotEmpty()) {
                    PaddingValues(start = 4.dp, top = 0.dp, end = 4.dp, bottom = 8.dp)
                } else {
                    PaddingValues(0.dp)
                },
            ) {
                items(chunkedContacts) { rowContacts ->
                    SelectedContactsRowsItem(
                        rowContacts = rowContacts,
                        toggleContactIdSelected = toggleContactIdSelected,
                        toggleContactNameSelected = toggleContactNameSelected
                    )
                }
            }
        }
        // The remove-all row appears only when something is selected.
        if (selectedContacts.isNotEmpty()) {
            SelectedContactsRemoveAllRow(
                maxContacts,
                selectedContacts,
                removeAllSelected
            )
        }
    }

}
