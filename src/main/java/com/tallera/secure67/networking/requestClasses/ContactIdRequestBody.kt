/*
 * Holds token, transaction id and license plus a single integer contactId.
 */
package com.tallera.secure67.networking.requestClasses

data class ContactIdRequestBody (
        val token: String,
        val transactionId: String,
        val license: String,
        val contactId: Int
            )
