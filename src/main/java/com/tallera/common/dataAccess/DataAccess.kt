package com.tallera.common.dataAccess

/**
 * Returns the Config and Encryption objects themselves through function-style accessors.
 */
object DataAccess {

    fun Config(): Config = Config
    fun Encryption(): Encryption = Encryption

    const val TAG = "DataAccess"
}
