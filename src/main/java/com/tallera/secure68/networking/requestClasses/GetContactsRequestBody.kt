/*
 * Carries a token, transaction ID and license with one contacts version number.
 */
package com.tallera.secure68.networking.requestClasses

data class GetContactsRequestBody(
    val token: String,
    val transactionId:String,
    val license:String,
    val contactsVersion:Int
)
