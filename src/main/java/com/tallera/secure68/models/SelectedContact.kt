/*
 * A contact picked either by numeric id with a name, or by name alone.
 */
package com.tallera.secure68.models

sealed class SelectedContact{
    class ById(val contactId: Int, val name: String) : SelectedContact()
    class ByName(val name: String) : SelectedContact()
}
