/*
 * Holds token, transaction id and license plus a list of integer contact ids.
 */
package com.tallera.secure68.networking.requestClasses

import androidx.annotation.Keep

@Keep
data class ContactIdsRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val contactIds: List<Int>
)
