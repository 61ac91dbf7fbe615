/*
 * Supplies one shared OkHttpClient. getInstance creates the holder once under double-checked
 * locking, and the client itself is built lazily on first access.
 */
package com.tallera.common.networking

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal class MsmOkHttpClient {
    val client by lazy {
        val client: OkHttpClient.Builder = OkHttpClient.Builder()
        // This is an application interceptor, so the connectivity check runs once per call before
        // any connection is made.
        client.addInterceptor(ConnectionInterceptor())

        // This is a network interceptor, so it runs for each network request, after the
        // connectivity check. The zero timeouts below turn off OkHttp's time limits entirely.
        client.addNetworkInterceptor(UserAgentInterceptor())

        //no timeouts
        client.callTimeout(0, TimeUnit.SECONDS)
            .connectTimeout(0, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(0, TimeUnit.SECONDS)

        addDebugInterceptors(client)

        client.build()
    }

    private fun addDebugInterceptors(client: OkHttpClient.Builder) {
    }

    companion object {
        @Volatile
        private var instance: MsmOkHttpClient? = null

        fun getInstance(): MsmOkHttpClient {
            return instance ?: synchronized(this) {
                instance ?: MsmOkHttpClient().also { instance = it }
            }
        }
    }
}
