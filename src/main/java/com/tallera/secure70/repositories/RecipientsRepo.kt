/*
 * Keeps one account's contacts, circles and roles in state flows for the UI. Contacts come from a
 * license-keyed cache when the cached version fits the login configuration, and from server
 * requests queued on the request queue otherwise. loading stays true until both the contacts load
 * and the circles load have finished. After that, a coroutine watches the login result for
 * device-to-device changes. Two local broadcast receivers, registered at construction, trigger
 * reloads of a single contact or of the whole list. dispose must be called to cancel the coroutine
 * and unregister both receivers.
 */
package com.tallera.secure70.repositories

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.caches.ContactsCache
import com.tallera.secure70.caches.RolesCache
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.requestClasses.ContactIdRequestBody
import com.tallera.secure70.networking.requestClasses.ContactRoleIdsRequestBody
import com.tallera.secure70.networking.requestClasses.GetContactsRequestBody
import com.tallera.secure70.networking.requestClasses.GetRolesRequestBody
import com.tallera.secure70.networking.requestClasses.RoleIdRequestBody
import com.tallera.secure70.networking.resultClasses.CircleContacts
import com.tallera.secure70.networking.resultClasses.GetCirclesAndContactsResult
import com.tallera.secure70.networking.resultClasses.GetContactResult
import com.tallera.secure70.networking.resultClasses.GetContactsByRoleResult
import com.tallera.secure70.networking.resultClasses.GetContactsResult
import com.tallera.secure70.networking.resultClasses.GetRoleResult
import com.tallera.secure70.networking.resultClasses.GetRolesResult
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.networking.services.RecipientsService
import com.tallera.secure70.networking.utils.MsmCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The login result and the need-update flag are flows shared with the caller. Success callbacks
 * here write new version numbers into the login result and clear or set the flag.
 */
class RecipientsRepo(
    private val account: Account,
    private val loginResult: MutableStateFlow<LoginResult>,
    private val contactsNeedUpdate: MutableStateFlow<Boolean>,
    private val requestQueue: RequestQueue
) {
    /**
     * Starts true and turns false only once both flags below are set by their separate loads.
     */
    val loading = MutableStateFlow(true)
    private var contactsInitialized = false
    private var circlesInitialized = false
    /**
     * Holds the single login-result collector. Once set, it is never replaced, even when
     * accessContactsRepo resets the flags.
     */
    private var deviceToDeviceJob: Job? = null

    /**
     * Each load calls this when it finishes. Only the second of the two to finish clears loading
     * and starts the collector.
     */
    private fun setInitialized() {
        if (contactsInitialized && circlesInitialized) {
            loading.value = false
            checkInitializeDeviceToDeviceFlow()
        }
    }

    private fun circlesInitialized() {
        circlesInitialized = true
        setInitialized()
    }

    private fun contactsInitialized() {
        contactsInitialized = true
        setInitialized()
    }

    /**
     * Resets both halves before starting them, so loading covers the new round. A cache hit in
     * loadContacts marks contacts done synchronously, before the circles request is even queued.
     * Returns itself so a caller can use the repo straight away.
     */
    fun accessContactsRepo(): RecipientsRepo {
        loading.value = true
        contactsInitialized = false
        circlesInitialized = false
        loadContacts()
        getCircles()
        return this
    }

    /**
     * The null check keeps a second collector from ever being launched, however often both halves
     * complete.
     */
    private fun checkInitializeDeviceToDeviceFlow() {
        if (deviceToDeviceJob == null)
            deviceToDeviceJob = initDeviceToDeviceFlow()
    }

    /**
     * Every circles response goes through this, including refreshes. Marking circles initialized
     * again on a later refresh just sets the flag to true once more.
     */
    private fun onGetContactsAndCirclesSuccess() = MsmCallback.Success<GetCirclesAndContactsResult> {
        circlesList.value = it.value
        circlesInitialized()
    }
    /**
     * Holds only contacts that are neither hidden nor inactive. Both fillContacts and
     * updateContactSuccess enforce this.
     */
    val contactsList = MutableStateFlow<ArrayList<ListContact>>(ArrayList())
    val circlesList = MutableStateFlow<List<CircleContacts>>(emptyList())
    val defaultCircleName = MutableStateFlow("")

    /**
     * Both caches are scoped by the account's license.
     */
    private val contactCache = ContactsCache(account.license)
    private val rolesCache = RolesCache(account.license)

    /**
     * When roles are allowed, starts a version check and shares the cache's role flow eagerly in
     * the given scope. Otherwise it returns a flow that stays at the empty initial list.
     */
    fun getRolesListFlow(scope: CoroutineScope): StateFlow<List<Role>> {
        return if (loginResult.value.configuration.allowRoles) {
            loadRoles()
            rolesCache.rolesFlow
                .stateIn(scope, SharingStarted.Eagerly, emptyList<Role>())
        } else {
            emptyFlow<List<Role>>()
                .stateIn(scope, SharingStarted.Eagerly, emptyList<Role>())
        }
    }

    /**
     * Refetches when nothing is cached, or when the cached version falls outside the window of the
     * configured version plus one. For example, with rolesVersion 7, a cached 7 or 8 is kept,
     * while a cached 6 or 9 triggers getRoles. When the version is in range, nothing is requested
     * because the cache flow already supplies the roles.
     */
    private fun loadRoles() {
        val roleVersion = rolesCache.getRoleVersion()
        if (roleVersion == null) {
            getRoles()
            return
        }
        val config = loginResult.value.configuration
        val rolesVersion = config.rolesVersion
        if (!(roleVersion in rolesVersion..rolesVersion + 1)) {
            getRoles()
            return
        }
    }

    private fun loadContacts() {
        val contactCacheData = contactCache.getContacts()
        val data = contactCacheData?.data
        if (contactCacheData != null && data != null) {
            // Is the cache version in range?
            val config = loginResult.value.configuration
            val contactsVersion = config.contactsVersion
            val newVersion = data.newVersion
            // The cache is used only when three things hold. Its version must be within one above
            // the configured version (with contactsVersion 12, a cached 12 or 13 passes and 14
            // fails). No update may be pending. And it must have been stored under the same
            // device-to-device setting.
            if (contactsVersion <= newVersion && newVersion <= contactsVersion + 1
                && !contactsNeedUpdate.value
                && contactCacheData.allowDeviceToDevice == loginResult.value.configuration.allowDeviceToDevice
            ) {
                fillContacts(data.value)

                defaultCircleName.value = data.defaultCircleName
                contactsInitialized()
                return
            } else {
                // A stale cache is dropped before the server fetch replaces it.
                contactCache.clear()
            }
        }
        // On this path contacts count as initialized only once the server response has arrived.
        getContacts {
            contactsInitialized()
        }
    }

    /**
     * onComplete is tied to the contacts response only; the circles request finishes
     * independently.
     */
    fun refreshContacts(onComplete: () -> Unit) {
        //Contact update
        getCircles()
        getContacts(onComplete)
    }

    private fun getContacts(onComplete: () -> Unit) {
        val contactsCall = recipientsService.getContacts(GetContactsRequestBody(0))
        requestQueue.addToQueue(onGetContactsSuccess(onComplete), null, contactsCall, false)
    }

    /**
     * Stores the full server result in the cache together with the current device-to-device
     * setting, and clears the pending-update flag. It then raises contactsVersion so a later
     * loadContacts accepts this cache. The login-result write wakes the collector, but the setting
     * it compares with has just been cached, so no reload follows.
     */
    private fun onGetContactsSuccess(onComplete: () -> Unit) = MsmCallback.Success<GetContactsResult> {
        fillContacts(it.value)
        contactCache.putContacts(it, loginResult.value.configuration.allowDeviceToDevice)

        defaultCircleName.value = it.defaultCircleName
        contactsNeedUpdate.value = false
        loginResult.value = loginResult.value.copy(
            configuration = loginResult.value.configuration.copy(
                contactsVersion = it.newVersion
            )
        )
        onComplete()
    }

    /**
     * Copies the filtered contacts into a fresh ArrayList before publishing it.
     */
    private fun fillContacts(newContactsList: List<ListContact>) {
        val notHiddenContactsList = newContactsList.filter { !it.inactive && !it.hidden }

        contactsList.value = ArrayList(notHiddenContactsList)
    }

    fun refreshRoles(onComplete: () -> Unit) {
        getRoles(onComplete)
    }

    /**
     * loadRoles relies on the empty default because it has no follow-up work.
     */
    private fun getRoles(onComplete: () -> Unit = {}) {
        val rolesCall = recipientsService.getRoles(GetRolesRequestBody(0))
        requestQueue.addToQueue(getRolesSuccess(onComplete), null, rolesCall, false)
    }

    /**
     * Kotlin initializes properties in declaration order. This one must therefore stay above the
     * receivers, because a broadcast arriving after registration calls updateContact, which uses
     * it.
     */
    private val recipientsService = requestQueue.createService(RecipientsService::class.java)
    /**
     * Writing rolesVersion back into the configuration moves the window that loadRoles checks the
     * cache against.
     */
    private fun getRolesSuccess(onComplete: () -> Unit) = MsmCallback.Success<GetRolesResult> { result ->
        rolesCache.putRoles(result.roles, result.roleVersion)
        loginResult.value = loginResult.value.copy(
            configuration = loginResult.value.configuration.copy(
                rolesVersion = result.roleVersion
            )
        )
        onComplete()
    }

    /**
     * Fetches only the changed role and merges it into the cache under the version taken from the
     * notification.
     */
    fun roleChanged(roleId: Int, version: Int) {
        val getRoleCall = recipientsService.getRole(RoleIdRequestBody(roleId))
        requestQueue.addToQueue(getRoleSuccess(version), null, getRoleCall, false)
    }

    private fun getRoleSuccess(version: Int) = MsmCallback.Success<GetRoleResult> { result ->
        rolesCache.insertOrUpdateRole(result.role, version)
    }

    /**
     * Only the local cache is changed; no request is made.
     */
    fun roleDeleted(roleId: Int, version: Int) {
        rolesCache.deleteRole(roleId, version)
    }

    /**
     * The circle with id 0 serves as the personal circle. The result is false when that circle is
     * absent or does not list the id, and it recomposes whenever circlesList changes.
     */
    @Composable
    fun inPersonalCircle(id: Int): Boolean {
        return circlesList.collectAsState().value.firstOrNull { it.circleId == 0 }?.contactIds?.contains(id) == true
    }

    @Composable
    fun inPersonalCircleRole(id: Int): Boolean {
        return circlesList.collectAsState().value.firstOrNull { it.circleId == 0 }?.roleIds?.contains(id) == true
    }

    /**
     * A true argument means the recipient is already in the circle, so it is removed. A
     * ListContact fills only the contact list and a Role fills only the role list; any other
     * recipient sends two empty lists.
     */
    fun toggleInPersonalCircle(inPersonalCircle: Boolean, recipient: Recipient, dialogState: MsmDialogState) {
        when (inPersonalCircle) {
            true -> deleteContactsFromPersonalCircle(
                if (recipient is ListContact) listOf(recipient.contactId) else emptyList(),
                if (recipient is Role) listOf(recipient.roleId) else emptyList(),
                {},
                onPersonalCircleError(dialogState)
            )
            false -> addContactsToPersonalCircle(
                if (recipient is ListContact) listOf(recipient.contactId) else emptyList(),
                if (recipient is Role) listOf(recipient.roleId) else emptyList(),
                {},
                onPersonalCircleError(dialogState)
            )
        }
    }

    /**
     * Shows a dialog with an Ok button for NotPermitted and NoContact and reports them as handled.
     * Any other code returns false, leaving it unhandled here.
     */
    private fun onPersonalCircleError(dialogState: MsmDialogState) = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                ResultCodes.NotPermitted,
                ResultCodes.NoContact -> {
                    dialogState.setDialogResultCode(it, null, DialogButton("Ok") {
                        dialogState.dismiss()
                    })
                }
                else -> return false
            }
            return true
        }
    }

    fun addContactsToPersonalCircle(
        contactIds: List<Int>,
        roleIds: List<Int>,
        onComplete: () -> Unit,
        onError: MsmCallback.MsmError
    ) {
        val call = recipientsService.addToUserCircle(
            ContactRoleIdsRequestBody(contactIds, roleIds)
        )
        requestQueue.addToQueue(personalCircleModifiedSuccess(onComplete), onError, call, true)
    }

    fun deleteContactsFromPersonalCircle(
        contactIds: List<Int>,
        roleIds: List<Int>,
        onComplete: () -> Unit,
        onError: MsmCallback.MsmError
    ) {
        val call =
            recipientsService.deleteFromUserCircle(ContactRoleIdsRequestBody(contactIds, roleIds))
        requestQueue.addToQueue(personalCircleModifiedSuccess(onComplete), onError, call, true)
    }

    /**
     * Refetches both circles and contacts after a change. onComplete runs immediately, without
     * waiting for those refetches.
     */
    private fun personalCircleModifiedSuccess(onComplete: () -> Unit) = MsmCallback.Success<ResultCodeResult> {
        getCircles()
        getContacts {}

        onComplete()
    }

    fun getCircles() {
        val getCirclesCall = recipientsService.getCirclesAndContacts()
        requestQueue.addToQueue(onGetContactsAndCirclesSuccess(), null, getCirclesCall, false)
    }

    /**
     * A NoContact response sets the pending-update flag, so the next loadContacts bypasses the
     * cache and asks the server for the full list.
     */
    fun updateContact(contactId: Int, version: Int) {
        val getContactCall = recipientsService.getContact(ContactIdRequestBody(contactId))
        requestQueue.addToQueue(
            updateContactSuccess(version),
            object : MsmCallback.MsmError {
                override fun resultCodeError(it: ResultCodes): Boolean {
                    if (it == ResultCodes.NoContact) {
                        contactsNeedUpdate.value = true
                        return true
                    }
                    return false
                }
            },
            getContactCall,
            false
        )
    }

    fun findContact(contactId: Int): ListContact? {
        return contactsList.value.firstOrNull { it.contactId == contactId }
    }

    /**
     * Merges one fetched contact into the list. A visible newcomer is appended and the list is
     * re-sorted by name. A known contact that is now hidden or inactive is removed. Any other
     * known contact is replaced in place. A hidden newcomer changes nothing, although the list is
     * still republished.
     */
    private fun updateContactSuccess(version: Int) = MsmCallback.Success<GetContactResult> {
        val list = contactsList.value
        val contact = contactsList.value.firstOrNull { contact ->
            contact.contactId == it.value.contactId
        }
        // indexOf yields -1 when the lookup above found no contact, which selects the newcomer
        // branch.
        val index = list.indexOf(contact)
        val newContactsList = ArrayList(contactsList.value)
        if (index == -1) {
            // new contact; hidden or inactive ones stay out of the list
            if (!it.value.hidden && !it.value.inactive) {
                newContactsList.add(it.value)
                if (newContactsList.size > 1)
                    newContactsList.sortBy { contact ->
                        contact.name
                    }
            }
        } else if (it.value.hidden || it.value.inactive) {
            newContactsList.removeIf { contact ->
                contact.contactId == it.value.contactId
            }
        } else {
            newContactsList[index] = it.value
        }

        contactsList.value = newContactsList
        updateContactCache(version)
    }

    /**
     * Rewrites the cache only when it already holds data, storing the filtered list as the value
     * with the given version as newVersion. A broadcast without a version passes -1 here, which
     * then falls outside the window in loadContacts and forces a server fetch.
     */
    private fun updateContactCache(version: Int) {
        val currentCache = contactCache.getContacts()
        val currentData = currentCache?.data
        if (currentData != null) {
            val data = currentData.copy(
                _value = contactsList.value, newVersion = version
            )
            contactCache.putContacts(data, loginResult.value.configuration.allowDeviceToDevice)
        }
    }

    fun getContactsForRole(roleId: Int, onSuccess: (List<Int>) -> Unit) {
        val getContactsByRoleCall = recipientsService.getContactsByRole(RoleIdRequestBody(roleId))
        requestQueue.addToQueue(
            getContactsByRoleSuccess(onSuccess),
            null,
            getContactsByRoleCall,
            true
        )
    }

    /**
     * Before handing over the role's contact ids, it checks that the cached contacts are at the
     * version the server reports. If there is no cache or the versions differ, it reloads contacts
     * first and only then calls onSuccess with the ids from this result.
     */
    private fun getContactsByRoleSuccess(onSuccess: (List<Int>) -> Unit) = MsmCallback.Success<GetContactsByRoleResult> {
        // check if the cached contacts match the contacts version of the result
        val currentCache = contactCache.getContacts()
        val currentData = currentCache?.data

        val upToDate = (currentCache != null && currentData != null && it.contactsVersion == currentData.newVersion)

        if (!upToDate) {
            // try to update contacts
            getContacts {
                onSuccess(it.value)
            }
            return@Success
        }

        // contacts are up to date
        onSuccess(it.value)
    }

    /**
     * Registered during construction, so every instance listens until dispose unregisters it.
     */
    private val contactReceiver = registerUpdateContactReceiver()
    private fun registerUpdateContactReceiver(): BroadcastReceiver {
        val filter = IntentFilter("com.tallera.secure.ContactChangedNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts without a license are ignored. A missing contact id reads as 0, and a
                // missing version as -1.
                val license = intent.getStringExtra("License") ?: return
                val contactID = intent.getIntExtra("contactID", 0)
                val version = intent.getIntExtra("version", -1)

                // Broadcasts for other accounts' licenses are ignored.
                if (account.license == license) {
                    updateContact(contactID, version)
                }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(receiver, filter)
        return receiver
    }

    /**
     * Reacts to whole-list changes by refetching both contacts and circles for this account's
     * license.
     */
    private val contactListReceiver = registerUpdateContactListReceiver()
    private fun registerUpdateContactListReceiver(): BroadcastReceiver {
        val filter = IntentFilter("com.tallera.secure.ContactListChangedNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val license = intent.getStringExtra("License") ?: return

                if (account.license == license) {
                    val listType = intent.getIntExtra("version", -1)
                    getContacts {}
                    getCircles()
                }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(receiver, filter)
        return receiver
    }

    /**
     * Runs in its own IO scope, outside any lifecycle, and stops only when dispose cancels it. A
     * StateFlow delivers its current value first, so the comparison also runs once at start. When
     * the cache is missing or was stored under a different device-to-device setting, the
     * pending-update flag makes loadContacts skip the cache, and circles are refetched as well.
     */
    private fun initDeviceToDeviceFlow() = CoroutineScope(Dispatchers.IO).launch {
        loginResult.collect {
            val contacts = contactCache.getContacts()
            if (contacts == null || it.configuration.allowDeviceToDevice != contacts.allowDeviceToDevice) {
                contactsNeedUpdate.value = true
                loadContacts()
                getCircles()
            }
        }
    }

    /**
     * Must be called when the account's repo is dropped. Otherwise the collector and both
     * receivers keep running and keep referencing it.
     */
    fun dispose() {
        deviceToDeviceJob?.cancel()
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .unregisterReceiver(contactReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .unregisterReceiver(contactListReceiver)
    }
}
