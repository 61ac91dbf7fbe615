/*
 * Holds responseId and orderId integers plus the phrase text, with no token or license fields.
 */
package com.tallera.secure70.networking.requestClasses

data class UpdateQuickPhraseRequestBody(
    val responseId: Int,
    val orderId: Int,
    val text: String
)
