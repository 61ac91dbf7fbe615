/*
 * Click handler for a contact-id pill: casts selected to ByContactId and passes its contactId on;
 * any other entry kind throws ClassCastException.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.secure70.models.SelectedContactWithName

import kotlin.jvm.internal.Lambda

internal class ToggleContactIdLambda(
    private val toggleContactIdSelected: (Int) -> Unit,
    private val selected: SelectedContactWithName,
) : Lambda<Unit>
    ( 0 ), () -> Unit
{
    override fun invoke()
    {
        toggleContactIdSelected((selected as SelectedContactWithName.ByContactId).contactId)
    }
}
