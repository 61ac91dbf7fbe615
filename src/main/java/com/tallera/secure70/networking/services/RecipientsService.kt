/*
 * Declares Retrofit calls that read and edit contacts, roles and the user's circle. Most are
 * POSTs: ids and filters travel in converted request bodies, and replies are parsed into typed
 * result classes. getContactPicture is the single GET and returns a streamed raw body.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.requestClasses.ContactIdRequestBody
import com.tallera.secure70.networking.requestClasses.ContactRoleIdsRequestBody
import com.tallera.secure70.networking.requestClasses.GetContactsRequestBody
import com.tallera.secure70.networking.requestClasses.GetRolesRequestBody
import com.tallera.secure70.networking.requestClasses.RoleIdRequestBody
import com.tallera.secure70.networking.resultClasses.GetCirclesAndContactsResult
import com.tallera.secure70.networking.resultClasses.GetContactResult
import com.tallera.secure70.networking.resultClasses.GetContactsByRoleResult
import com.tallera.secure70.networking.resultClasses.GetContactsResult
import com.tallera.secure70.networking.resultClasses.GetRoleResult
import com.tallera.secure70.networking.resultClasses.GetRolesResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

interface RecipientsService {
    //region Recipient Actions
    @POST("AddToUserCircle")
    fun addToUserCircle(@Body body: ContactRoleIdsRequestBody): Call<ResultCodeResult>

    /**
     * Takes the same ContactRoleIdsRequestBody as addToUserCircle, so only the path decides
     * whether the ids are added or removed.
     */
    @POST("DeleteFromUserCircle")
    fun deleteFromUserCircle(@Body body: ContactRoleIdsRequestBody): Call<ResultCodeResult>

    @POST("GetCirclesAndContacts")
    fun getCirclesAndContacts(): Call<GetCirclesAndContactsResult>

    @POST("GetContact")
    fun getContact(@Body body: ContactIdRequestBody): Call<GetContactResult>

    /**
     * Retrofit percent-encodes pictureHash before placing it in the path, so a '/' in the hash
     * cannot split the segment; contactId 7 with hash ab12 gives GetContactPicture/7/ab12. The
     * caller must close the streamed ResponseBody.
     */
    @GET("GetContactPicture/{contactId}/{pictureHash}")
    @Streaming
    fun getContactPicture(
        @Path("contactId") contactId: Int,
        @Path("pictureHash") pictureHash: String
    ): Call<ResponseBody>

    @POST("GetContacts")
    fun getContacts(@Body body: GetContactsRequestBody): Call<GetContactsResult>

    /**
     * getContactsByRole and getRole take the same RoleIdRequestBody but return different result
     * types.
     */
    @POST("GetContactsByRole")
    fun getContactsByRole(@Body body: RoleIdRequestBody): Call<GetContactsByRoleResult>

    @POST("GetRole")
    fun getRole(@Body body: RoleIdRequestBody): Call<GetRoleResult>

    @POST("GetRoles")
    fun getRoles(@Body body: GetRolesRequestBody): Call<GetRolesResult>
    //endregion Recipient Actions
}
