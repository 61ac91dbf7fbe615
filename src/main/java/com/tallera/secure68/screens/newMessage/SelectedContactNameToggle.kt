/*
 * Click handler that passes a ByName contact's name to the toggle callback; any other variant
 * throws ClassCastException.
 */
package com.tallera.secure68.screens.newMessage

import com.tallera.secure68.models.SelectedContact

internal class SelectedContactNameToggle(
  private val toggleContactNameSelected: (String) -> Unit,
  private val contact: SelectedContact
) : Function0<Unit> {
  override fun invoke() {
    toggleContactNameSelected((contact as SelectedContact.ByName).name)
  }
}
