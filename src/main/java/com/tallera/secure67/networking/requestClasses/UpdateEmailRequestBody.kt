/*
 * Carries a new email address with the same token, transaction id and license fields as the other
 * update bodies.
 */
package com.tallera.secure67.networking.requestClasses

data class UpdateEmailRequestBody(val token: String,
                                  val transactionId: String,
                                  val license : String,
                                  val email : String
)
