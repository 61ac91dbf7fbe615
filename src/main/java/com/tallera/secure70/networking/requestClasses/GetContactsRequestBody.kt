/*
 * Immutable data class holding one integer, `contactsVersion`; data class equality compares it.
 */
package com.tallera.secure70.networking.requestClasses

data class GetContactsRequestBody(
    val contactsVersion: Int
)
