/*
 * Immutable request payload carrying token, transactionId and license plus contactsVersion.
 */
package com.tallera.secure67.networking.requestClasses

data class GetContactsRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val contactsVersion: Int
)
