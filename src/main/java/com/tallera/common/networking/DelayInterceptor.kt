/*
 * Holds every request for a fixed pause on the calling thread, then passes it on unchanged.
 */
package com.tallera.common.networking

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Simulates network delays
 */
internal class DelayInterceptor : Interceptor {
    private var noDelay: Long = 0
    private val yesDelay: Long = 6600

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            Thread.sleep(delay())
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return chain.proceed(chain.request())
    }

    fun delay(): Long {
        // 110 × 60 gives 6600, which Thread.sleep reads as milliseconds, so each request waits 6.6
        // seconds.
        return 110L * 60
    }
}
