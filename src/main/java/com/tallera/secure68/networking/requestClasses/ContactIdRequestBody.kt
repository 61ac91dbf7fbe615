/*
 * Carries token, transaction id and license with a single integer contact id.
 */
package com.tallera.secure68.networking.requestClasses

import androidx.annotation.Keep

@Keep
data class ContactIdRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val contactId: Int
)
