/*
 * Gives message-details screens message info and display names for the roles and contacts
 * involved. getMessageInfo forwards the fetch to the threads repository and passes the result to
 * the caller's setter. The name lookups read the roles flow and the recipients repository
 * inherited through ContactOrRoleIconController.
 */
package com.tallera.secure70.controllers

import com.tallera.secure70.networking.resultClasses.GetMessageInfoResult
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.networking.resultClasses.getRoleName
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.repositories.ThreadsRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface MessageDetailsController : ContactOrRoleIconController {
    val threadsRepo: ThreadsRepo
    val loginResult: MutableStateFlow<LoginResult>
    val rolesList: StateFlow<List<Role>>


    /**
     * Only onSuccess is overridden, so this code calls setMessageInfoState only with a successful
     * result and never passes it null.
     */
    fun getMessageInfo(msgId: Int, setMessageInfoState: (GetMessageInfoResult?) -> Unit) {
        threadsRepo.getMessageInfo(msgId, object : MsmCallback.Success<GetMessageInfoResult> {
            override fun onSuccess(it: GetMessageInfoResult) {
                setMessageInfoState(it)
            }
        })
    }

    fun getRoleName(roleId: Int): String =
        rolesList.getRoleName(roleId)

    /**
     * Falls back to the literal "Unknown" whenever the lookup chain yields null.
     */
    fun getContactName(contactId: Int): String =
        recipientsRepo.findContact(contactId)?.name
            ?: "Unknown"

}
