/*
 * A response result wraps its payload in one data property.
 */
package com.tallera.secure68.networking.utils

interface MsmResponseResult {
    val data: MsmResponseData
}
