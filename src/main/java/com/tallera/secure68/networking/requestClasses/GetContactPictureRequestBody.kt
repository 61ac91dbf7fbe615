/*
 * Carries a token, transaction ID and license with a contact ID and picture version.
 */
package com.tallera.secure68.networking.requestClasses

data class GetContactPictureRequestBody(
    val token: String,
    val transactionId:String,
    val license:String,
    val contactID:Int,
    val pictureVersion:Int,
)
