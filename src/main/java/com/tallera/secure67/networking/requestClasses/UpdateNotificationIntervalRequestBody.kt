/*
 * Bundles a notification interval with the token, transaction id and license.
 */
package com.tallera.secure67.networking.requestClasses

data class UpdateNotificationIntervalRequestBody(val token: String,
                                                 val transactionId: String,
                                                 val license : String,
                                                 val intervalSeconds: Int
)
