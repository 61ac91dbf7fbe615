/*
 * Publishes whether the device can reach MSM, can reach only the internet, or has neither, as
 * LiveData. While observed, a network callback probes each internet-capable network with
 * DoesNetworkHaveInternet and files it into one of two synchronized sets. checkValidNetworks turns
 * the sets into a state, with MSM-reachable networks taking priority. A one-off probe at
 * construction posts an initial state before any callback fires.
 */
package com.tallera.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Collections

class ConnectivityLiveData(context: Context) : LiveData<ConnectivityState>() {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    /**
     * Networks whose probe returned Connected; synchronized because coroutines on the IO
     * dispatcher and the callback thread both change them.
     */
    private val msmConnectedNetworks = Collections.synchronizedSet(mutableSetOf<Network>())
    private val validNetworks = Collections.synchronizedSet(mutableSetOf<Network>())

    init {
        CoroutineScope(Dispatchers.IO).launch {
            val state = DoesNetworkHaveInternet.execute()
            Log.d("Init connectivity state", state.toString())
            if (state is ConnectivityState.Connected) {
                postValue(ConnectivityState.Connected)
            } else if (state is ConnectivityState.MsmConnectionFailure) {
                postValue(ConnectivityState.MsmConnectionFailure)
            } else if (state is ConnectivityState.Disconnected) {
                postValue(ConnectivityState.Disconnected)
            }
            // If callbacks already filled the sets while this probe ran, their state replaces the
            // one just posted.
            if (msmConnectedNetworks.isNotEmpty() || validNetworks.isNotEmpty()) {
                checkValidNetworks()
            }
        }
    }

    /**
     * Any network in msmConnectedNetworks gives Connected; otherwise any in validNetworks gives
     * MsmConnectionFailure; with both empty, the result is Disconnected.
     */
    private fun checkValidNetworks() {
        if (msmConnectedNetworks.size > 0) {
            postValue(ConnectivityState.Connected)
        } else if (validNetworks.size > 0) {
            postValue(ConnectivityState.MsmConnectionFailure)
        } else {
            postValue(ConnectivityState.Disconnected)
        }
    }

    override fun onActive() {
        networkCallback = createNetworkCallback()
        // The sets are cleared on each activation because the callback is unregistered while
        // inactive and would miss losses; the new callback re-adds current networks.
        msmConnectedNetworks.clear()
        validNetworks.clear()
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private fun createNetworkCallback() = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

            val isInternet = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
            if (isInternet) {
                // The probe runs off the callback thread; a Disconnected result leaves the network
                // in neither set.
                CoroutineScope(Dispatchers.IO).launch {
                    val state = DoesNetworkHaveInternet.execute()
                    Log.d("Connectivity state", state.toString())
                    if (state is ConnectivityState.Connected) {
                        msmConnectedNetworks.add(network)
                    } else if (state is ConnectivityState.MsmConnectionFailure) {
                        validNetworks.add(network)
                    } else if (state is ConnectivityState.Disconnected) {
                    }
                    checkValidNetworks()
                }

            }
            // Posts from the sets as they stand, before the probe finishes; the coroutine posts
            // again afterward.
            checkValidNetworks()
        }

        override fun onLost(network: Network) {
            Log.d("NetworkLost", network.toString())
            msmConnectedNetworks.remove(network)
            validNetworks.remove(network)
            checkValidNetworks()
        }
    }
}
