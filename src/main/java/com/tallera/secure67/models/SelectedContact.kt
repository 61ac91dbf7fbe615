/*
 * A chosen contact, either by name alone or by numeric id plus name; instances compare by
 * reference.
 */
package com.tallera.secure67.models

sealed class SelectedContact {
    class ByName(val name: String) : SelectedContact()
    class ById(val contactId: Int, val name: String) : SelectedContact()
}
