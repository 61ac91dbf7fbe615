/*
 * Click handler for a role pill: casts selected to ByRole and passes its role's roleId on; any
 * other entry kind throws ClassCastException.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.secure70.models.SelectedContactWithName

import kotlin.jvm.internal.Lambda

internal class ToggleRoleLambda(
    private val toggleRoleSelected: (Int) -> Unit,
    private val selected: SelectedContactWithName,
) : Lambda<Unit>
    ( 0 ), () -> Unit
{
    override fun invoke()
    {
        toggleRoleSelected((selected as SelectedContactWithName.ByRole).role.roleId)
    }
}
