/*
 * Holds two integer values, newColor and newLight, with no token, transactionId or license fields.
 */
package com.tallera.secure70.networking.requestClasses

data class UpdateContactThemeRequestBody(
    val newColor: Int,
    val newLight: Int
)
