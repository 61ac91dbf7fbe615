/*
 * Holds token, transaction id and license plus a list of integer contactIds.
 */
package com.tallera.secure67.networking.requestClasses

data class ContactIdsRequestBody (
        val token: String,
        val transactionId: String,
        val license: String,
        val contactIds: List<Int>
            )
