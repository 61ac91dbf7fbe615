/*
 * Click handler that passes a ById contact's id to the toggle callback; any other variant throws
 * ClassCastException.
 */
package com.tallera.secure68.screens.newMessage

import com.tallera.secure68.models.SelectedContact

internal class SelectedContactIdToggle(
  private val toggleContactIdSelected: (Int) -> Unit,
  private val contact: SelectedContact
) : Function0<Unit> {
  override fun invoke() {
    toggleContactIdSelected((contact as SelectedContact.ById).contactId)
  }
}
