/*
 * Immutable data class holding one boolean flag, `validated`; data class equality compares this
 * flag.
 */
package com.tallera.secure70.networking.requestClasses

data class BiometricPasscodeRequestBody(
    val validated: Boolean
)
