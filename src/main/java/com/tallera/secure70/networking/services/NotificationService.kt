/*
 * Declares Retrofit POST calls that disable or enable notifications and set contact sound values,
 * and all four parse their replies as ResultCodeResult.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.requestClasses.DisableNotificationsRequestBody
import com.tallera.secure70.networking.requestClasses.NewValueIntRequestBody
import com.tallera.secure70.networking.resultClasses.ResultCodeResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface NotificationService {
    //region Notification Actions
    @POST("DisableNotifications")
    fun disableNotifications(@Body body: DisableNotificationsRequestBody): Call<ResultCodeResult>

    @POST("EnableNotifications")
    fun enableNotification(): Call<ResultCodeResult>

    /**
     * Shares NewValueIntRequestBody with updateContactSound, so only the endpoint path decides
     * which sound value the int sets.
     */
    @POST("UpdateContactHighPrioritySound")
    fun updateContactHighPrioritySound(@Body body: NewValueIntRequestBody): Call<ResultCodeResult>

    @POST("UpdateContactSound")
    fun updateContactSound(@Body body: NewValueIntRequestBody): Call<ResultCodeResult>
    //endregion Notification Actions
}
