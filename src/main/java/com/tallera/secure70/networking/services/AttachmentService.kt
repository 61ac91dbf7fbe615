/*
 * Declares the Retrofit endpoints that download and upload message attachments and their
 * thumbnails. Each endpoint fills a message id and an attachment id into its relative path, so
 * messageId 12 with attachId 3 gives GetAttachment/12/3, resolved against the base URL.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.resultClasses.ResultCodeResult

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Streaming

/**
 * The two GET methods return a streamed ResponseBody that is read from the connection as it is
 * consumed, so the caller must close it.
 */
interface AttachmentService {
    //region Attachment Actions
    @GET("GetAttachment/{messageId}/{attachId}")
    @Streaming
    fun getAttachment(
        @Path("messageId") messageId: Int,
        @Path("attachId") attachId: Int
    ): Call<ResponseBody>

    @GET("GetAttachmentThumbnail/{messageId}/{attachId}")
    @Streaming
    fun getAttachmentThumbnail(
        @Path("messageId") messageId: Int,
        @Path("attachId") attachId: Int
    ): Call<ResponseBody>

    /**
     * The raw RequestBody goes out unchanged, with no converter, so its own bytes and content type
     * reach the server; the reply is parsed into ResultCodeResult.
     */
    @PUT("NewAttachment/{messageId}/{attachId}")
    @Streaming
    fun newAttachment(
        @Path("messageId") messageId: Int,
        @Path("attachId") attachId: Int,
        @Body body: RequestBody
    ): Call<ResultCodeResult>

    @PUT("NewAttachmentThumbnail/{messageId}/{attachId}")
    @Streaming
    fun newAttachmentThumbnail(
        @Path("messageId") messageId: Int,
        @Path("attachId") attachId: Int,
        @Body body: RequestBody
    ): Call<ResultCodeResult>
    //endregion Attachment Actions
}
