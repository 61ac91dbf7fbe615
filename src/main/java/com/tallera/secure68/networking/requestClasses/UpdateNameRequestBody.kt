/*
 * Immutable value object of four strings, with generated equals, hashCode, toString and copy.
 */
package com.tallera.secure68.networking.requestClasses

data class UpdateNameRequestBody(val token: String,
                                 val transactionId: String,
                                 val license: String,
                                 val name: String)
