/*
 * Declares the two Retrofit POST calls that unregister a shared device, one with a plain body and
 * one with an Sso body, and both reply with ResultCodeResult.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.requestClasses.UnregisterSharedDeviceBody
import com.tallera.secure70.networking.requestClasses.UnregisterSharedDeviceSsoBody
import com.tallera.secure70.networking.resultClasses.ResultCodeResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UnregisterSharedDeviceService {
    //region Mobile Authentication

    @POST("UnregisterSharedDevice")
    fun unregisterSharedDevice(@Body body: UnregisterSharedDeviceBody): Call<ResultCodeResult>

    /**
     * Counterpart of registerSharedDeviceSso, and its body type differs from the plain unregister
     * call.
     */
    @POST("UnregisterSharedDeviceSso")
    fun unregisterSharedDeviceSso(@Body body: UnregisterSharedDeviceSsoBody): Call<ResultCodeResult>
    //endregion Mobile Authentication
}
