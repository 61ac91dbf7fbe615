/*
 * Declares Retrofit POST calls for biometric passcode, device unassignment, binary token update
 * and passcode validation. The Retrofit instance's converter serializes each request body, and
 * every reply is parsed as ResultCodeResult.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.requestClasses.BiometricPasscodeRequestBody
import com.tallera.secure70.networking.requestClasses.UpdateBinaryTokenRequestBody
import com.tallera.secure70.networking.requestClasses.ValidatePasscodeRequestBody
import com.tallera.secure70.networking.resultClasses.ResultCodeResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MainService {
    //region Main Actions
    @POST("BiometricPasscode")
    fun biometricPasscode(@Body body: BiometricPasscodeRequestBody): Call<ResultCodeResult>

    @POST("UnassignDevice")
    fun unassignSharedDevice(): Call<ResultCodeResult>

    @POST("UpdateBinaryToken")
    fun updateBinaryToken(@Body body: UpdateBinaryTokenRequestBody): Call<ResultCodeResult>

    @POST("ValidatePasscode")
    fun validatePasscode(@Body body: ValidatePasscodeRequestBody): Call<ResultCodeResult>
    //endregion Main Actions
}
