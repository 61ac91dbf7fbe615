/*
 * Immutable data class wrapping one integer `responseId`; data class equality and copy apply.
 */
package com.tallera.secure70.networking.requestClasses

data class DeleteQuickPhraseRequestBody(
    val responseId: Int
)
