/*
 * Declares the app's navigation destinations for the simpleComposeNavigation library. Routes that
 * take arguments implement SimpleNavRoute with a params data class, and their SimpleNavParamType
 * annotation names that same class. Screens without arguments implement NoParamsRoute.
 */
package com.tallera.secure70.screens

import com.tallera.simpleComposeNavigation.NoParamsRoute
import com.tallera.simpleComposeNavigation.SimpleNavParamType
import com.tallera.simpleComposeNavigation.SimpleNavRoute

interface MainScreens {
    @SimpleNavParamType(InboxScreenParams::class)
    object Inbox: SimpleNavRoute<InboxScreenParams>
    @SimpleNavParamType(ThreadScreenParams::class)
    object Thread: SimpleNavRoute<ThreadScreenParams>
    @SimpleNavParamType(NewMessageParams::class)
    object NewMessage: SimpleNavRoute<NewMessageParams>
    @SimpleNavParamType(ContactDetailsParams::class)
    object ContactDetailsDialog: SimpleNavRoute<ContactDetailsParams>
    @SimpleNavParamType(OnCallWebParams::class)
    object OnCallWeb: SimpleNavRoute<OnCallWebParams>
    @SimpleNavParamType(TalleraWebParams::class)
    object TalleraWeb: SimpleNavRoute<TalleraWebParams>
    /**
     * Routes from here through StatusWeb carry no params class.
     */
    object Roles: NoParamsRoute
    object NotificationDialog: NoParamsRoute
    object Contacts: NoParamsRoute
    object Dialer: NoParamsRoute
    object Settings: NoParamsRoute
    object Help: NoParamsRoute
    object UpdatePasscode: NoParamsRoute
    object StatusWeb: NoParamsRoute

    /**
     * Because threadId is nullable, an Inbox route can be built without naming a thread.
     */
    data class InboxScreenParams(
        val threadId: Int?,
    )

    data class ThreadScreenParams(
        val threadId: Int,
        val popUpToHome: Boolean
    )

    /**
     * Every field is nullable, so a NewMessage route can be built with all of them null.
     * attachments and sendFromRoleIds are each held as a single string, not a list.
     */
    data class NewMessageParams(
        val forwardMessage: String?,
        val attachments: String?,
        val contactId: Int?,
        val roleId: Int?,
        val name: String?,
        val sendFromContact: Boolean?,
        val sendFromRoleIds: String?
    )

    data class ContactDetailsParams(
        val contactId: Int
    )

    data class OnCallWebParams(
        val url: String
    )

    /**
     * Only postData may be null; url and title must always be given.
     */
    data class TalleraWebParams(
        val url: String,
        val title: String,
        val postData: String?
    )
}
