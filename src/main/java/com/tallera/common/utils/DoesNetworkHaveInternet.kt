/*
 * Sorts connectivity into three ConnectivityState values by probing in order. It first sends a
 * request to the current account's server. Only if that fails does it open a socket to a fixed
 * outside address.
 */
package com.tallera.common.utils

import com.tallera.common.dataAccess.DataAccess
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.net.URL

object DoesNetworkHaveInternet {

    /**
     * Without a current license or a matching account the result is Disconnected. If the server
     * probe fails but the socket connects, the result is MsmConnectionFailure. An IOException
     * anywhere also yields Disconnected.
     */
    fun execute(): ConnectivityState {
        var status: ConnectivityState = ConnectivityState.Disconnected
        try {
            with(DataAccess.Config().currentLicense?.let { DataAccess.Config().getAccount(it) }) {
                status = if (this != null) {
                    // The probe appends the GetVersion path to url.
                    if (isHostAvailable("$url/GetVersion")) {
                        ConnectivityState.Connected
                    } else if (checkGoogle()) {
                        ConnectivityState.MsmConnectionFailure
                    } else {
                        ConnectivityState.Disconnected
                    }
                } else {
                    ConnectivityState.Disconnected
                }
            }
        } catch (e: IOException) {
            status = ConnectivityState.Disconnected
        }

        return status
    }

    /**
     * Sends a POST with a 1500 ms connect timeout and returns true only for HTTP 200. Any
     * exception, including a malformed URL, gives false.
     */
    private fun isHostAvailable(urlPath: String): Boolean {
        return try {
            val url = URL(urlPath)
            val urlc = url.openConnection() as HttpURLConnection
            urlc.requestMethod = "POST"
            urlc.setRequestProperty("Content-Type", "application/json")
            urlc.setRequestProperty("charset", "utf-8")
            urlc.connectTimeout = 1500
            urlc.connect()
            urlc.responseCode == 200
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The socket is closed in finally whether or not connect succeeds. A refused or timed-out
     * connect throws IOException, which gives false.
     */
    private fun checkGoogle(): Boolean {
        return try {
            val timeoutMs = 1500
            val sock = Socket()
            try {
                val socketAddress: SocketAddress = InetSocketAddress("8.8.8.8", 53)
                sock.connect(socketAddress, timeoutMs)
            } finally {
                sock.close()
            }
            true
        } catch (e: IOException) {
            false
        }
    }
}
