/*
 * Emits one ContactPill per selected contact, in list order, each wired to the toggle callback
 * that matches its variant. ById contacts toggle by id and ByName contacts toggle by name. Each
 * pill sits in a key block, so its composition state follows that contact when the list changes.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.tallera.secure68.models.SelectedContact

internal class SelectedContactPills(
  private val contacts: List<SelectedContact>,
  private val toggleContactIdSelected: (Int) -> Unit,
  private val toggleContactNameSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        val contacts_ = contacts
        val toggleContactIdSelected_ = toggleContactIdSelected
        val toggleContactNameSelected_ = toggleContactNameSelected

        contacts_.forEach { contact ->
          when (contact) {
            is SelectedContact.ById -> {
              // Keying by id keeps a pill's remembered state tied to its own contact when earlier
              // entries are added or removed.
              key(Integer.valueOf(contact.contactId)) {
                // The toggle object is rebuilt only when the callback or the contact changes, so
                // recompositions reuse the same onClick.
                val onClick = remember(toggleContactIdSelected_, contact) {
                  SelectedContactIdToggle(toggleContactIdSelected_, contact)
                }
                ContactPill(
                  onClick = onClick,
                  name = contact.name
                )
              }
            }
            else -> {
              // Every contact that is not ById is treated as ByName, and the cast throws for any
              // other variant.
              val byName = contact as SelectedContact.ByName
              key(byName.name) {
                val onClick = remember(toggleContactNameSelected_, contact) {
                  SelectedContactNameToggle(toggleContactNameSelected_, contact)
                }
                ContactPill(
                  onClick = onClick,
                  name = byName.name
                )
              }
            }
          }
        }
    }
}
