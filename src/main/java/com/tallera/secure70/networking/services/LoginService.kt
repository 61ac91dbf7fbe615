/*
 * Declares the Retrofit POST calls that fetch the system configuration and sign in, either by
 * login body or by session token. Each returned Call can run only once and must be cloned to
 * retry.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.requestClasses.LicenseRequestBody
import com.tallera.secure70.networking.requestClasses.LoginRequestBody
import com.tallera.secure70.networking.requestClasses.SessionTokenLicenseRequestBody
import com.tallera.secure70.networking.resultClasses.GetSystemConfigResult
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.utils.Tokenless

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {
    @Tokenless
    @POST("GetSystemConfiguration")
    fun getSystemConfig(@Body body: LicenseRequestBody): Call<GetSystemConfigResult>

    @Tokenless
    @POST("Login")
    fun login(@Body body: LoginRequestBody): Call<LoginResult>

    @POST("GetLoginInfo")
    fun getLoginInfo(): Call<LoginResult>

    @Tokenless
    @POST("SessionLogin")
    fun sessionLogin(@Body body: SessionTokenLicenseRequestBody): Call<LoginResult>
}
