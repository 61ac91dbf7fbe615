/*
 * Pairs token, transaction id and license with one integer sound value.
 */
package com.tallera.secure67.networking.requestClasses

data class SoundRequestBody(
    val token:String,
    val transactionId:String,
    val license:String,
    val sound:Int
)
