/*
 * Interceptor that adds a bearer Authorization header to each request not marked Tokenless, then
 * passes the request on.
 */
package com.tallera.secure70.networking.utils

import com.tallera.common.dataAccess.DataAccess

import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request().run {
            // The token comes from the current license; with no license or no token, the header
            // becomes "Bearer .".
            if (requiresToken()) newBuilder()
                .addHeader(
                    "Authorization",
                    "Bearer ${
                        DataAccess.Config().currentLicense
                            ?.let { DataAccess.Config().getLicenseToken(it) }?.token
                            ?: "."
                    }"
                )
                .build() else this
        }
        return chain.proceed(req)
    }
}
