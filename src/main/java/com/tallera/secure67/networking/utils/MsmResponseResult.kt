/*
 * Lets any result type expose its common response payload through data.
 */
package com.tallera.secure67.networking.utils

interface MsmResponseResult {
    val data: MsmResponseData
}
