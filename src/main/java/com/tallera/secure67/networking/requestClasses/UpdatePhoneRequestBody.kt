/*
 * Carries a phone number kept as a String, so formatting and a leading plus survive, with token,
 * transaction id and license.
 */
package com.tallera.secure67.networking.requestClasses

data class UpdatePhoneRequestBody(val token: String,
                                  val transactionId: String,
                                  val license : String,
                                  val phoneNumber : String
)
