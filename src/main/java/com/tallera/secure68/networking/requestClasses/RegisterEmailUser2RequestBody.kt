/*
 * Holds login-style fields plus a session token, contactId and passcode.
 */
package com.tallera.secure68.networking.requestClasses

/**
 * Unlike LoginRequestBody, the device fields have no defaults, so callers must supply them.
 */
data class RegisterEmailUser2RequestBody(
    val transactionId: String,
    val license:String,
    val sessionToken: String,
    val contactId: Int,
    val userName: String,
    val password:String,
    val updatePassword: Boolean,
    val newPassword: String,
    val passcode:String,
    val binaryToken:String,
    val deviceInfo:String,
    val connectionType:Int,
    val deviceType:Int
)
