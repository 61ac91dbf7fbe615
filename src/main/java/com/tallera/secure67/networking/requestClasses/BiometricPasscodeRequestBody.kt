/*
 * Immutable data class pairing the token, transaction id and license with a Boolean validated
 * flag.
 */
package com.tallera.secure67.networking.requestClasses

data class BiometricPasscodeRequestBody (
        val token: String,
        val transactionId: String,
        val license: String,
        val validated: Boolean
            )
