/*
 * Renders one searched contact as a lazy list item: a ContactRow followed by a 1dp spacer. The row
 * is shown checked when any ById entry in selectedContacts has the same contactId, and ByName
 * entries are skipped. Clicking the row passes the contact's id to toggleContactIdSelected.
 */
package com.tallera.secure68.screens.newMessage

import android.graphics.Bitmap
import kotlinx.coroutines.Job
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.secure68.composables.ContactRow
import com.tallera.secure68.models.SelectedContact
import com.tallera.secure68.networking.responseClasses.MsmContact

class SearchedContactItemContent(
  private val items: List<MsmContact>,
  private val showContactDetails: (Int) -> Unit,
  private val setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
  private val selectedContacts: List<SelectedContact>,
  private val userContactId: Int,
  private val searchedContacts: List<MsmContact>,
  private val toggleContactIdSelected: (Int) -> Unit
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val contact_ = items[index]
    val showContactDetails_ = showContactDetails
    val setImage_ = setImage
    val selectedContacts_ = selectedContacts
    var isSelected_ = false
    // The scan stops at the first match. isSelected_ is overwritten for each ById entry, so the
    // break keeps a true result from being reset by a later entry that does not match.
    for (selectedContact in selectedContacts_) {
      if (selectedContact !is SelectedContact.ById) continue
      isSelected_ = selectedContact.contactId == contact_.contactId
      if (isSelected_) break
    }
    // The user's own contact cannot be selected
    val isCallingEnabled_ = contact_.contactId != userContactId
    val onClick: () -> Unit = { toggleContactIdSelected(contact_.contactId) }
    // True only at the final index of searchedContacts rather than items; with 5 searched
    // contacts, only index 4 is last.
    val isLastItem_ = index == searchedContacts.lastIndex
    ContactRow(
      contact = contact_,
      showContactDetails = showContactDetails_,
      setImage = setImage_,
      checked = isSelected_,
      selectable = isCallingEnabled_,
      toggleContactSelected = onClick,
      isLastItem = isLastItem_,
      color = MaterialTheme.colors.surface
    )
    // Leaves a 1dp gap below every row.
    Spacer(Modifier.height(1.dp))
  }
}
