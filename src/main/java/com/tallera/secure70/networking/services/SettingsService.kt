/*
 * Declares the Retrofit calls that change contact fields, the contact picture and personal quick
 * phrases. Every quick-phrase call replies with QuickPhrasesResult, while the field and picture
 * updates reply only with ResultCodeResult. The picture is uploaded as a raw PUT body and removed
 * by a bodiless POST.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.requestClasses.DeleteQuickPhraseRequestBody
import com.tallera.secure70.networking.requestClasses.NewQuickPhraseRequestBody
import com.tallera.secure70.networking.requestClasses.NewValueIntRequestBody
import com.tallera.secure70.networking.requestClasses.NewValueStringRequestBody
import com.tallera.secure70.networking.requestClasses.ReorderQuickPhraseRequestBody
import com.tallera.secure70.networking.requestClasses.UpdateContactThemeRequestBody
import com.tallera.secure70.networking.requestClasses.UpdateQuickPhraseRequestBody
import com.tallera.secure70.networking.resultClasses.QuickPhrasesResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Streaming

interface SettingsService {
    //region Contact Information Actions
    @POST("DeleteContactPicture")
    fun deleteContactPicture(): Call<ResultCodeResult>

    /**
     * Delete, new, reorder and update of quick phrases each take their own body type but all
     * return QuickPhrasesResult rather than a bare result code.
     */
    @POST("DeletePersonalQuickPhrase")
    fun deletePersonalQuickPhrase(@Body body: DeleteQuickPhraseRequestBody): Call<QuickPhrasesResult>

    @POST("NewPersonalQuickPhrase")
    fun newPersonalQuickPhrase(@Body body: NewQuickPhraseRequestBody): Call<QuickPhrasesResult>

    @POST("ReorderPersonalQuickPhrases")
    fun reorderPersonalQuickPhrase(@Body body: ReorderQuickPhraseRequestBody): Call<QuickPhrasesResult>

    /**
     * Email, name and phone number updates share NewValueStringRequestBody, so only the endpoint
     * path decides which field the string replaces.
     */
    @POST("UpdateContactEmail")
    fun updateContactEmail(@Body body: NewValueStringRequestBody): Call<ResultCodeResult>

    /**
     * Uses NewValueIntRequestBody, the same int body type the notification sound updates take.
     */
    @POST("UpdateContactIntervalSeconds")
    fun updateContactIntervalSeconds(@Body body: NewValueIntRequestBody): Call<ResultCodeResult>

    @POST("UpdateContactName")
    fun updateContactName(@Body body: NewValueStringRequestBody): Call<ResultCodeResult>

    @POST("UpdateContactPhoneNumber")
    fun updateContactPhoneNumber(@Body body: NewValueStringRequestBody): Call<ResultCodeResult>

    /**
     * The RequestBody is passed through without a converter, so the caller supplies the image
     * bytes and content type.
     */
    @PUT("UpdateContactPicture")
    @Streaming
    fun updateContactPicture(@Body body: RequestBody): Call<ResultCodeResult>

    @POST("UpdateContactTheme")
    fun updateContactTheme(@Body body: UpdateContactThemeRequestBody): Call<ResultCodeResult>

    @POST("UpdatePersonalQuickPhrase")
    fun updatePersonalQuickPhrase(@Body body: UpdateQuickPhraseRequestBody): Call<QuickPhrasesResult>
    //endregion Contact Information Actions
}
