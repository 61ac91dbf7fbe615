/*
 * Replaces a role's selected contact ids by writing the given list into role.contactIds.
 */
package com.tallera.secure70.screens.roles

import com.tallera.secure70.models.RoleDropdown

internal class RoleContactIdsSetter(private var role: RoleDropdown) : (List<Int>) -> Unit {
    override fun invoke(list: List<Int>) {
        role.contactIds.value = list
    }
}
