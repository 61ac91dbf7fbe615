/*
 * Immutable request payload naming a contact by contactID and pictureVersion.
 */
package com.tallera.secure67.networking.requestClasses

data class GetContactPictureRequestBody (
    val token: String,
    val transactionId: String,
    val license: String,
    val contactID: Int,
    val pictureVersion: Int
)
