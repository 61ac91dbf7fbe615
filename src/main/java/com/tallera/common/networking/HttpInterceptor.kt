/*
 * Makes any request whose full URL contains GetThreads fail with an HttpException before it
 * reaches the network; all other requests pass through unchanged.
 */
package com.tallera.common.networking

import com.tallera.common.networking.exceptions.HttpException
import okhttp3.Interceptor
import okhttp3.Response

internal class HttpInterceptor : Interceptor {
    @Throws(HttpException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // simulates a server error for thread requests
        if (chain.request().url.toString().contains("GetThreads")) {
            throw HttpException(300, "a message")
        }
        return chain.proceed(chain.request())
    }
}
