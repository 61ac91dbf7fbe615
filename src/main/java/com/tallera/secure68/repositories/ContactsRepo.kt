/*
 * ContactsRepo keeps the account's visible contacts and its circles in state flows that Compose
 * code collects. Contacts come from a local cache when the cache still matches the login
 * configuration; otherwise they are fetched with requests put on the shared request queue.
 * accessContactsRepo starts a load, and loading stays true until both the contacts step and the
 * circles step have reported. After that, a coroutine watches loginResult for changes to the
 * device-to-device setting. Two local broadcast receivers refresh a single contact or the whole
 * list, and dispose cancels the watcher and unregisters them.
 */
package com.tallera.secure68.repositories

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.caches.ContactsCache
import com.tallera.secure68.models.Circle
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.AddContactToUserCircle
import com.tallera.secure68.networking.requests.DeleteContactFromUserCircle
import com.tallera.secure68.networking.requests.GetCirclesAndContacts
import com.tallera.secure68.networking.requests.GetContact
import com.tallera.secure68.networking.requests.GetContacts
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.responseClasses.GetCirclesAndContactsResult
import com.tallera.secure68.networking.responseClasses.GetCirclesAndContactsValue
import com.tallera.secure68.networking.responseClasses.GetContactResult
import com.tallera.secure68.networking.responseClasses.GetContactsResult
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.tallera.secure68.networking.utils.MsmCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * contactsNeedUpdate is shared with the caller. This class sets it to true to force a network
 * reload and back to false after a successful contacts fetch.
 */
class ContactsRepo(
    private val account: Account,
    private val loginResult: MutableStateFlow<LoginResult>,
    private val contactsNeedUpdate: MutableStateFlow<Boolean>,
    private val requestQueue: RequestQueue
) {
    /**
     * Starts as true, and only setInitialized sets it back to false.
     */
    val loading = MutableStateFlow(true)

    /**
     * The flags are reset before the loads start because loadContacts can finish synchronously
     * from the cache. It then calls contactsInitialized before getCircles is even queued. The
     * method returns this so a call can be chained.
     */
    fun accessContactsRepo(): ContactsRepo {
        loading.value = true
        contactsInitialized = false
        circlesInitialized = false
        loadContacts()
        getCircles()
        return this
    }

    /**
     * Each flag is set by its own success callback, and the two can arrive in either order.
     */
    private var contactsInitialized = false
    private var circlesInitialized = false

    /**
     * Loading clears only after both contacts and circles have reported. accessContactsRepo
     * resets the flags, so each access waits for both again.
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

    private var deviceToDeviceJob: Job? = null
    /**
     * Only the first completed load starts the watcher. Later calls to accessContactsRepo reset
     * the flags but do not start a second coroutine while a job is stored.
     */
    private fun checkInitializeDeviceToDeviceFlow() {
        if (deviceToDeviceJob == null) {
            deviceToDeviceJob = initDeviceToDeviceFlow()
        }
    }

    /**
     * Both receivers are registered while the object is being constructed, before
     * accessContactsRepo is called. They stay registered until dispose.
     */
    private val contactReceiver = registerUpdateContactReceiver()
    private val contactListReceiver = registerUpdateContactListReceiver()

    val contactsList = MutableStateFlow(arrayListOf<MsmContact>())
    private val circlesList = MutableStateFlow<List<GetCirclesAndContactsValue>>(emptyList())
    private val defaultCircleName = MutableStateFlow<String>("")
    /**
     * The cache is keyed by the account license, so each license has its own stored list.
     */
    private val contactCache = ContactsCache(account.license)

    //    region Contacts
    private fun loadContacts() {

        // This local value shadows the contactCache property, which is why the else branch has to
        // write this.contactCache.
        val contactCache = contactCache.getContacts()
        val data = contactCache?.data
        if (contactCache != null && data != null) {
            // The cache is used only if three things all hold: its stored newVersion equals the
            // configured contactsVersion, no update is pending, and its stored allowDeviceToDevice
            // equals the current one. For example, if the configured contactsVersion moves past
            // the stored one, the cache is cleared and refetched.
            if (data.data.newVersion == loginResult.value.data.configuration.contactsVersion && !contactsNeedUpdate.value && contactCache.allowDeviceToDevice == loginResult.value.data.configuration.allowDeviceToDevice) {
                data.data.value?.let { fillContacts(it) }
                data.data.defaultCircleName.let {
                    defaultCircleName.value = it
                }
                contactsInitialized()
            } else {
                this.contactCache.clear()
                getContacts { contactsInitialized() }
            }
        } else {
            getContacts { contactsInitialized() }
        }
    }

    /**
     * onComplete runs when the contacts response succeeds. The circles request runs on its own and
     * is not awaited.
     */
    fun refreshContacts(onComplete: () -> Unit) {
        getCircles()
        getContacts(onComplete)
    }

    private fun getContacts(onComplete: () -> Unit) {
        // No error callback is passed, so onComplete and contactsInitialized are reached only
        // through the success callback.
        GetContacts(
            onGetContactsSuccess(onComplete),
            null,
            requestQueue,
            false,
            account.license,
            0
        ).addToQueue()
    }

    private fun onGetContactsSuccess(onComplete: () -> Unit) =
        object : MsmCallback.Success<GetContactsResult> {
            override fun onSuccess(result: GetContactsResult) {
                // The cache is written only when the response carries a contact list. The default
                // circle name is updated either way.
                result.data.value?.let {
                    fillContacts(it)
                    contactCache.putContacts(
                        result,
                        loginResult.value.data.configuration.allowDeviceToDevice
                    )
                }

                result.data.defaultCircleName.let {
                    defaultCircleName.value = it
                }

                // Clearing the shared flag lets the next loadContacts use the cache it has just
                // written.
                contactsNeedUpdate.value = false

                onComplete.invoke()
            }

        }

    /**
     * Inactive and hidden contacts are dropped, and the remaining ones keep the response order.
     * The result goes into a fresh list that replaces the old flow value.
     */
    private fun fillContacts(newContactsList: List<MsmContact>) {
        val newList = arrayListOf<MsmContact>()
        for (contact in newContactsList) {
            if (!contact.inactive && !contact.hidden) {
                newList.add(contact)
            }
        }

        contactsList.value = newList
    }

    //endregion

    //region Personal Circle
    @Composable
    fun inPersonalCircle(contactId: Int) =
        circlesList.collectAsState().value.find { it.circleId == 0 }?.contactIds?.contains(
            contactId
        ) ?: false

    /**
     * A contact already in the personal circle is removed, and any other contact is added.
     * Completion is a no-op, and errors show a dialog.
     */
    fun toggleInPersonalCircle(
        inPersonalCircle: Boolean,
        contact: MsmContact,
        dialogState: MsmDialogState
    ) = if (inPersonalCircle) {
        deleteContactsFromPersonalCircle(
            listOf(contact.contactId),
            {},
            onPersonalCircleError(dialogState)
        )
    } else {
        addContactsToPersonalCircle(
            listOf(contact.contactId),
            {},
            onPersonalCircleError(dialogState)
        )
    }

    /**
     * Returns true only for NotPermitted and NoContact, after showing a dialog whose Ok button
     * dismisses it. Every other code returns false.
     */
    private fun onPersonalCircleError(dialogState: MsmDialogState) =
        object : MsmCallback.MsmError {
            override fun resultCodeError(resultCode: ResultCodes): Boolean {
                fun setError(resultState: ResultCodes, onDismiss: () -> Unit) {
                    dialogState.setDialogResultCode(
                        resultState,
                        null,
                        DialogButton("Ok") {
                            onDismiss.invoke()
                        })
                }

                return when (resultCode) {
                    ResultCodes.NotPermitted, ResultCodes.NoContact,
                    -> {
                        setError(resultCode) {
                            dialogState.dismiss()
                        }
                        true
                    }

                    else -> {
                        false
                    }
                }
            }

        }

    fun addContactsToPersonalCircle(
        contactIds: List<Int>,
        onComplete: () -> Unit,
        onError: MsmCallback.MsmError
    ) {
        // The circle change and the refresh that follows both go through the same request queue.
        AddContactToUserCircle(
            personalCircleModifiedSuccess(onComplete),
            onError,
            requestQueue,
            true,
            account.license,
            contactIds
        ).addToQueue()
    }

    fun deleteContactsFromPersonalCircle(
        contactIds: List<Int>,
        onComplete: () -> Unit,
        onError: MsmCallback.MsmError
    ) {
        DeleteContactFromUserCircle(
            personalCircleModifiedSuccess(onComplete),
            onError,
            requestQueue,
            true,
            account.license,
            contactIds
        ).addToQueue()
    }

    /**
     * On success, the circles and contacts are both fetched again. onComplete runs right away,
     * before those fetches return.
     */
    private fun personalCircleModifiedSuccess(onComplete: () -> Unit) =
        object : MsmCallback.Success<EmptyResult> {

            override fun onSuccess(result: EmptyResult) {
                getCircles()
                getContacts {}
                onComplete.invoke()
            }
        }

    //endregion

    //region Circles
    @Composable
    fun sortedCircles(): List<Circle> {
        // The circles are rebuilt each time either flow emits. key() ties each remembered
        // visibility state to its circle id, so a circle keeps its expanded state when the list
        // changes order.
        val contacts = contactsList.collectAsState()
        val circles = circlesList.collectAsState()

        // The default circle holds every visible contact and is listed last
        val defaultCircle = key(-1) {
            Circle(
                -1,
                defaultCircleName.collectAsState().value,
                contacts.value.map { it.contactId },
                account.contactId,
                remember { mutableStateOf(false) }
            )
        }

        // Circles with no contact ids are left out of the result.
        val activeCircles = arrayListOf<GetCirclesAndContactsValue>()

        for (circle in circles.value) {
            if (circle.contactIds.isNotEmpty()) {
                activeCircles.add(circle)
            }
        }

        return activeCircles.map { circle ->
            key(circle.circleId) {
                Circle(
                    circleId = circle.circleId,
                    name = circle.name,
                    circleContactIds = circle.contactIds.filter { id -> contacts.value.find { value -> value.contactId == id } != null },
                    account.contactId,
                    circleVisible = remember { mutableStateOf(false) }
                )
            }
        } + defaultCircle
    }

    /**
     * Success replaces the circles list and marks circles as initialized. No error callback is
     * given.
     */
    private fun getCircles() {
        GetCirclesAndContacts(
            onGetContactsAndCirclesSuccess(),
            null,
            requestQueue,
            false,
            account.license
        ).addToQueue()
    }

    private fun onGetContactsAndCirclesSuccess() =
        object : MsmCallback.Success<GetCirclesAndContactsResult> {
            override fun onSuccess(result: GetCirclesAndContactsResult) {
                // The whole list is replaced, including the personal circle with id 0 that
                // inPersonalCircle reads.
                result.data.value.let {
                    circlesList.value = it
                }
                circlesInitialized()
            }
        }
    //endregion

    fun updateContact(license: String, contactId: Int) {
        // The comparison is case-sensitive. A request for any license other than the current one
        // is ignored.
        if (DataAccess.Config().currentLicense
                .equals(license, ignoreCase = false)
        ) {
            GetContact(
                updateContactSuccess(),
                null,
                requestQueue,
                false,
                account.license,
                contactId
            ).addToQueue()
        }
    }

    private fun updateContactSuccess() =
        object : MsmCallback.Success<GetContactResult> {
            override fun onSuccess(result: GetContactResult) {
                // The search uses the current flow value. The edit is made on a copy, so the flow
                // emits a new list.
                val index =
                    contactsList.value.indexOfFirst { it.contactId == result.data.value.contactId }
                val list = ArrayList(contactsList.value)

                // An unknown visible contact is appended and the list is re-sorted by name. A known
                // contact is replaced at its index, or removed if it is now hidden or inactive.
                if (index == -1) {
                    if (!result.data.value.hidden && !result.data.value.inactive) {
                        list.add(result.data.value)
                    }
                    if (list.size > 1) {
                        // Sorting is by name only on this branch. A known contact that is replaced
                        // keeps its position even if its name changed.
                        list.sortBy { it -> it.name }
                    }
                } else {
                    if (result.data.value.hidden || result.data.value.inactive) {
                        list.removeIf { it.contactId == result.data.value.contactId }
                    } else {
                        list[index] = result.data.value
                    }
                }
                contactsList.value = list


                // update the cache with the new contact list
                updateContactCache()
            }

        }

    /**
     * The cache is rewritten only if an entry already exists. The stored result is copied with
     * only its contact list replaced, so the stored version and default circle name stay the same.
     */
    private fun updateContactCache() {
        contactCache.getContacts()?.data?.let {
            val updatedData = it.copy(
                data = it.data.copy(value = contactsList.value)
            )
            contactCache.putContacts(
                updatedData,
                loginResult.value.data.configuration.allowDeviceToDevice
            )
        }
    }

    private fun registerUpdateContactReceiver(): BroadcastReceiver {
        val filter = IntentFilter("com.tallera.secure.ContactChangedNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val licenseString: String? = intent.getStringExtra("License")
                // If the extra is missing, contactID falls back to 0. A broadcast without a
                // License extra is ignored.
                val changedID = intent.getIntExtra("contactID", 0)
                licenseString?.let { updateContact(it, changedID) }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(receiver, filter)
        return receiver
    }

    private fun registerUpdateContactListReceiver(): BroadcastReceiver {
        val filter = IntentFilter("com.tallera.secure.ContactListChangedNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val licenseString = intent.getStringExtra("License")
                // Lists that belong to another license are left untouched.
                if (licenseString == DataAccess.Config().currentLicense) {
                    getContacts { }
                    getCircles()
                }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(receiver, filter)
        return receiver
    }

    /**
     * The coroutine runs on the IO dispatcher until it is cancelled, because collecting a
     * StateFlow never ends. The first collected value is the current login result, so the cache is
     * checked once as soon as the coroutine starts.
     */
    private fun initDeviceToDeviceFlow() = CoroutineScope(Dispatchers.IO).launch {
        loginResult.collect { value ->
            contactCache.getContacts().let {
                // A missing cache, or a device-to-device setting that differs from the cached one,
                // sets the shared flag to true. That forces loadContacts past the cache and onto
                // the network.
                if (it == null || value.data.configuration.allowDeviceToDevice != it.allowDeviceToDevice) {
                    contactsNeedUpdate.value = true
                    loadContacts()
                    getCircles()
                }
            }
        }
    }

    /**
     * Both the watcher and the receivers belong to this instance, so dispose must be called before
     * the repo is dropped.
     */
    fun dispose() {
        deviceToDeviceJob?.cancel()

        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .unregisterReceiver(contactReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .unregisterReceiver(contactListReceiver)
    }
}
