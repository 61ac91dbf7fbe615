/*
 * Holds token, transaction id and license plus a single integer attachID.
 */
package com.tallera.secure67.networking.requestClasses

data class GetAttachmentRequestBody(
        val token: String,
        val transactionId: String,
        val license: String,
        val attachID: Int
            )
