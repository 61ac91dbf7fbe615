/*
 * Callback that receives a new webservice URL so a caller can repeat its work against it.
 */
package com.tallera.common.networking

fun interface UrlEndpointChange {
    fun retryWithNewUrl(url: String)
}
