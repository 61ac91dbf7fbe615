/*
 * Three connectivity outcomes, from reaching MSM down to no internet.
 */
package com.tallera.common.utils

sealed class ConnectivityState {
    object Connected : ConnectivityState()
    object MsmConnectionFailure : ConnectivityState()
    object Disconnected : ConnectivityState()
}
