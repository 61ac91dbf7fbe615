/*
 * Identifies a chosen contact in one of three ways: by contact id with a name, by name alone, or
 * by role.
 */
package com.tallera.secure70.models

import com.tallera.secure70.networking.resultClasses.Role

sealed class SelectedContactWithName {
    class ByContactId(val contactId: Int, val name: String) : SelectedContactWithName()
    class ByName(val name: String) : SelectedContactWithName()
    class ByRole(val role: Role) : SelectedContactWithName()
}
