/*
 * Fails requests fast when the device has no usable network. Before passing a request on, it asks
 * the system connectivity service for the active network's capabilities, and it throws
 * NoConnectionException unless that network uses Wi-Fi, cellular or Ethernet transport. The check
 * runs again for every request, so it follows network changes without keeping any state.
 */
package com.tallera.common.networking

import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.networking.exceptions.NoConnectionException
import okhttp3.Interceptor
import okhttp3.Response

internal class ConnectionInterceptor : Interceptor {
    private val isConnected: Boolean
        get() {
            val connectivityService = MiSecureMessagesApplication.appContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val hasInternet = connectivityService.getNetworkCapabilities(connectivityService.activeNetwork)
            // A null capabilities object, as when there is no active network, counts as
            // disconnected.
            return hasInternet != null && (hasInternet.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasInternet.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || hasInternet.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        }

    @Throws(NoConnectionException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isConnected) {
            Log.e("Bad connection", "No internet connection")
            // This is thrown before chain.proceed, so nothing is sent and the caller gets this
            // exception instead of a Response.
            throw NoConnectionException()
        }
        val builder = chain.request().newBuilder()
        return chain.proceed(builder.build())
    }
}
