/*
 * Declares the Retrofit POST calls that register email, new and existing users and shared devices,
 * and that reset an email user's password. Three methods carry @EmailRegistration. Retrofit
 * ignores that annotation when it builds the request, so the annotation changes neither path nor
 * body.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.requestClasses.RegisterEmailUser2RequestBody
import com.tallera.secure70.networking.requestClasses.RegisterEmailUserRequestBody
import com.tallera.secure70.networking.requestClasses.RegisterExistingUserRequestBody
import com.tallera.secure70.networking.requestClasses.RegisterNewUserRequestBody
import com.tallera.secure70.networking.requestClasses.RegisterSharedDeviceBody
import com.tallera.secure70.networking.requestClasses.RegisterSharedDeviceSsoBody
import com.tallera.secure70.networking.requestClasses.ResetEmailUserRequestBody
import com.tallera.secure70.networking.resultClasses.RegisterUserResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.utils.EmailRegistration

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RegistrationService {
    //region Mobile Authentication
    @EmailRegistration
    @POST("RegisterEmailUser")
    fun registerEmailUser(@Body body: RegisterEmailUserRequestBody): Call<RegisterUserResult>

    /**
     * Uses a separate endpoint and body type from registerEmailUser, though both reply with
     * RegisterUserResult.
     */
    @EmailRegistration
    @POST("RegisterEmailUser2")
    fun registerEmailUser2(@Body body: RegisterEmailUser2RequestBody): Call<RegisterUserResult>

    @POST("RegisterExistingUser")
    fun registerExistingUser(@Body body: RegisterExistingUserRequestBody): Call<RegisterUserResult>

    @POST("RegisterNewUser")
    fun registerNewUser(@Body body: RegisterNewUserRequestBody): Call<RegisterUserResult>

    /**
     * Unlike the user registrations, the two shared-device calls reply with ResultCodeResult
     * rather than RegisterUserResult.
     */
    @POST("RegisterSharedDevice")
    fun registerSharedDevice(@Body body: RegisterSharedDeviceBody): Call<ResultCodeResult>

    @POST("RegisterSharedDeviceSso")
    fun registerSharedDeviceSso(@Body body: RegisterSharedDeviceSsoBody): Call<ResultCodeResult>

    /**
     * The password reset also reuses RegisterUserResult as its reply type.
     */
    @EmailRegistration
    @POST("ResetPasswordEmailUser")
    fun resetPasswordEmailUser(@Body body: ResetEmailUserRequestBody): Call<RegisterUserResult>
    //endregion Mobile Authentication
}
