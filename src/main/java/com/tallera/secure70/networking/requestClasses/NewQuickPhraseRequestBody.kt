/*
 * Pairs an integer orderId with a text string as a request body.
 */
package com.tallera.secure70.networking.requestClasses

data class NewQuickPhraseRequestBody(
    val orderId: Int,
    val text: String
)
