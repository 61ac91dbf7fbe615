/*
 * Message sender, either a role or a contact, each with its id and a name.
 */
package com.tallera.secure70.models

sealed class SendMessageFrom(open val name: String) {
    class Role(val roleId: Int, override val name: String) : SendMessageFrom(name)
    class Contact(val contactId: Int, override val name: String) : SendMessageFrom(name)
}
