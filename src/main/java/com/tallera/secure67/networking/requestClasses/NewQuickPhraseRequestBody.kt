/*
 * Request payload that sends quick phrase text and its orderId, along with token and license.
 */
package com.tallera.secure67.networking.requestClasses

data class NewQuickPhraseRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val orderId: Int,
    val text: String,
)
