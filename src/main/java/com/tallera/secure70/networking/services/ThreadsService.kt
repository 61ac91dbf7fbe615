/*
 * Declares the Retrofit POST calls that list threads and messages, create and reply to threads,
 * and delete, undelete, acknowledge or complete messages. Each id-list body type is shared by
 * exactly two calls, so the endpoint path alone picks the action applied to the same ids. The
 * listing, new-thread and reply calls return their own result types, and the rest return
 * ResultCodeResult.
 */
package com.tallera.secure70.networking.services

import com.tallera.secure70.networking.requestClasses.GetMessageInfoRequestBody
import com.tallera.secure70.networking.requestClasses.GetMessagesRequestBody
import com.tallera.secure70.networking.requestClasses.GetThreadsRequestBody
import com.tallera.secure70.networking.requestClasses.MessageIdsRequestBody
import com.tallera.secure70.networking.requestClasses.MsgIdsRequestBody
import com.tallera.secure70.networking.requestClasses.NewThreadRequestBody
import com.tallera.secure70.networking.requestClasses.ReplyThreadRequestBody
import com.tallera.secure70.networking.requestClasses.ThreadIdsRequestBody
import com.tallera.secure70.networking.resultClasses.GetMessageInfoResult
import com.tallera.secure70.networking.resultClasses.GetMessagesResult
import com.tallera.secure70.networking.resultClasses.GetThreadsResult
import com.tallera.secure70.networking.resultClasses.NewThreadResult
import com.tallera.secure70.networking.resultClasses.ReplyThreadResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ThreadsService {
    //region Thread Actions
    @POST("DeleteMessages")
    fun deleteMessages(@Body body: MsgIdsRequestBody): Call<ResultCodeResult>

    /**
     * Takes ThreadIdsRequestBody, the same type undeleteThreads uses, whereas the message
     * deletions take MsgIdsRequestBody.
     */
    @POST("DeleteThreads")
    fun deleteThreads(@Body body: ThreadIdsRequestBody): Call<ResultCodeResult>

    /**
     * MessageIdsRequestBody, shared with markAsComplete, is a different type from
     * MsgIdsRequestBody, so a body built for the message delete calls does not fit here.
     */
    @POST("DeliverReadReceipts")
    fun deliverReadReceipts(@Body body: MessageIdsRequestBody): Call<ResultCodeResult>

    @POST("GetMessageInfos")
    fun getMessageInfos(@Body body: GetMessageInfoRequestBody): Call<GetMessageInfoResult>

    @POST("GetMessages")
    fun getMessages(@Body body: GetMessagesRequestBody): Call<GetMessagesResult>

    @POST("GetThreads")
    fun getThreads(@Body body: GetThreadsRequestBody): Call<GetThreadsResult>

    @POST("MarkAsComplete")
    fun markAsComplete(@Body body: MessageIdsRequestBody): Call<ResultCodeResult>

    /**
     * newThread and replyThread each reply with their own result type instead of ResultCodeResult.
     */
    @POST("NewThread")
    fun newThread(@Body body: NewThreadRequestBody): Call<NewThreadResult>

    @POST("ReplyThread")
    fun replyThread(@Body body: ReplyThreadRequestBody): Call<ReplyThreadResult>

    /**
     * Takes the same MsgIdsRequestBody as deleteMessages, so a body built for that deletion also
     * fits here.
     */
    @POST("UndeleteMessages")
    fun undeleteMessages(@Body body: MsgIdsRequestBody): Call<ResultCodeResult>

    @POST("UndeleteThreads")
    fun undeleteThreads(@Body body: ThreadIdsRequestBody): Call<ResultCodeResult>
    //endregion Thread Actions
}
