/*
 * Groups the token, transaction id and license with a picture carried as one string in base64file,
 * for a contact-picture update.
 */
package com.tallera.secure67.networking.requestClasses

data class UpdateContactPictureRequestBody(val token: String,
                                           val transactionId: String,
                                           val license : String,
                                           val base64file : String
)
