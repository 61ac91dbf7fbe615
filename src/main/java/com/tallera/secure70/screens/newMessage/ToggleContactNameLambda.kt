/*
 * Click handler for a name pill: casts selected to ByName and passes its name to the callback; any
 * other entry kind throws ClassCastException.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.secure70.models.SelectedContactWithName

import kotlin.jvm.internal.Lambda

internal class ToggleContactNameLambda(
    private val toggleContactNameSelected: (String) -> Unit,
    private val selected: SelectedContactWithName,
) : Lambda<Unit>
    ( 0 ), () -> Unit
{
    override fun invoke()
    {
        toggleContactNameSelected((selected as SelectedContactWithName.ByName).name)
    }
}
