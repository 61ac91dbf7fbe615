package com.tallera.common.networking

/**
 * to be used to handle errors for retryAble / loadingQueue objects
 */
fun interface DefaultErrorHandler {
    /**
     * Receives the failed request so the handler can decide whether to retry it.
     */
    fun onError(request: RetryAble, t: Throwable)
}
