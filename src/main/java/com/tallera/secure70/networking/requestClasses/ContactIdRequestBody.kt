/*
 * Immutable data class wrapping a single integer `contactId`; data class equality compares it.
 */
package com.tallera.secure70.networking.requestClasses

data class ContactIdRequestBody(
    val contactId: Int
)
