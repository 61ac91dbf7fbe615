package com.tallera.secure.start

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.StubServer
import stubs.google.StandInFirebaseMessaging
import stubs.google.StandInGoogleApiAvailability

/**
 * Base of the tests that run the app from its start (AppLauncher) against the stand-ins: the
 * stand-in servers run on the mothership's port, Play services and the FCM token are there.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [StandInGoogleApiAvailability::class, StandInFirebaseMessaging::class])
abstract class AppTest {
    @get:Rule(order = -2)
    val composeDispatcherResumed = AppLauncher.composeDispatcherResumed()

    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var stub: StubServer

    @Before
    fun startStub() {
        stub = AppLauncher.startStubServer()
    }

    @After
    fun stopStub() {
        AppLauncher.closeAll()
        stub.close()
        StandInGoogleApiAvailability.availability = com.google.android.gms.common.ConnectionResult.SUCCESS
        StandInFirebaseMessaging.fcmToken = "stand-in-fcm-token"
    }

    /** A registered account of the stand-in's customer (the number before the licence's first dot). */
    fun account(license: String, systemName: String = "Group $license", contactId: Int = 5): Account {
        val customer = stub.customers.getValue(license.substringBefore('.').toInt())
        return Account(license, contactId, 1, "secret", systemName, 0, stub.webServiceAddress(customer), "user", customer.api)
    }

    fun register(vararg accounts: Account) {
        accounts.forEach { DataAccess.Config().saveAccount(it) }
    }

    /** Skips the first-run Do-Not-Disturb prompt. */
    fun promptedBefore() {
        DataAccess.Config().doNotDisturbPrompted = true
    }
}
