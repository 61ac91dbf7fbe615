/*
 * Covers the contact screens after sign-in: contact lists and circles, a contact's details, adding
 * to and removing from the personal circle, dialling, the drawer's pages and group counts, and a
 * shared-device logout. Tests change the users and settings held by api8, act on the Compose
 * screen, and check the recorded call names, the stored config, or the intents and WebView
 * addresses the app produced. webUrls walks the activity's view tree to find the addresses
 * WebViews were asked to load.
 */
package com.tallera.secure68.start

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.SharedDeviceSetup
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Contacts, circles, contact details, the dialer and the drawer, from the app's start. */
class Contacts8Test : Messaging8Test() {
    /**
     * Read again on each use, so checks see the server's current personal circle.
     */
    private val user get() = api8.user(1008, "user")!!

    /**
     * "Nurses" is waited for as the sign that the contacts screen has loaded.
     */
    private fun openContacts() {
        drawerTo("Contacts")
        waitFor("Nurses")
    }

    private fun openBobsDetails() {
        compose.onAllNodesWithText("All").onFirst().performClick()
        waitFor("Bob Carter")
        compose.onAllNodesWithText("B").onFirst().performClick() // Bob's photo opens his details
    }

    @Test
    fun contactsAndCirclesShowAndAChangedContactIsFetchedAgain() {
        signIn()
        openContacts()
        compose.onNodeWithText("Personal").assertExists()
        compose.onAllNodesWithText("All").onFirst().performClick()
        waitFor("Bob Carter")
        // Ann has a photo: it is fetched for her row
        waitUntil { "GetContactPicture" in calls() }

        // Renames Bob on the server, then sends the local broadcast the app listens for, with
        // licence and contact id 7. The new name only shows if the app fetches that contact again
        // (GetContact).
        api8.user(1008, "bob")!!.name = "Robert Carter"
        LocalBroadcastManager.getInstance(AppLauncher.app).sendBroadcast(
            Intent("com.tallera.secure.ContactChangedNotification").putExtra("License", "1008.1.CD34").putExtra("contactID", 7)
        )
        waitFor("Robert Carter")
        AppLauncher.show("68-18-contacts")
        assertTrue(calls().toString(), calls().containsAll(listOf("GetContacts", "GetCirclesAndContacts", "GetContact")))
    }

    @Test
    fun aContactIsAddedToAndRemovedFromThePersonalCircle() {
        signIn()
        openContacts()
        openBobsDetails()
        waitFor("Not Added")
        settle()
        compose.onNodeWithText("Personal circle").performClick()
        // The circle held 6 before, and 7 is the contact id the broadcast in the test above uses
        // for Bob.
        waitUntil { user.personalCircle == setOf(6, 7) }
        waitFor("Added")
        settle()
        compose.onNodeWithText("Personal circle").performClick()
        waitUntil { user.personalCircle == setOf(6) }
        waitFor("Not Added")
        // Exactly one add and then one delete, in that order; the other calls are left out by the
        // filter.
        assertEquals(listOf("AddContactToUserCircle", "DeleteContactFromUserCircle"), calls().filter { "UserCircle" in it })
    }

    @Test
    fun aContactWhoLeftIsNotAddedToThePersonalCircle() {
        signIn()
        openContacts()
        openBobsDetails()
        waitFor("Not Added")
        settle()
        api8.users.getValue(1008).removeIf { it.userName == "bob" } // Bob leaves
        // Bob is removed from the server after his details opened, so the app still offers the add
        // and the server refuses it.
        compose.onNodeWithText("Personal circle").performClick()
        waitFor("Invalid contact or contact does not exist.")
        settle()
        AppLauncher.show("68-18-circle-refused")
        compose.onAllNodesWithText("Ok").onFirst().performClick()
        // The refusal leaves the circle as it was.
        assertEquals(setOf(6), user.personalCircle)
    }

    @Test
    fun theNumberDialledFollowsTheDialingMode() {
        // ACTION_CALL needs CALL_PHONE; without the grant, no call intent could be checked.
        shadowOf(AppLauncher.app).grantPermissions(Manifest.permission.CALL_PHONE)
        api8.dialingMode = 2
        api8.genesisDisaNum = "8005550100"
        api8.genesisCode = "*12"
        signIn()
        openContacts()
        openBobsDetails()
        waitFor("5550107")
        // The result is thrown away so that each later call returns only the intents started since
        // this one, and single() can then demand exactly one.
        startedActivities()
        val dialled = listOf("Dial Direct", "Mask my phone number").map { option ->
            compose.onNodeWithText("5550107").performClick()
            waitFor(option)
            compose.onNodeWithText(option).performClick()
            AppLauncher.idle()
            startedActivities().single().let { it.action to it.data.toString() }
        }
        // The masked number is the DISA number, then the code, then the contact's number:
        // "8005550100" + "*12" + "5550107" = "8005550100*125550107".
        assertEquals(listOf(Intent.ACTION_CALL to "tel:5550107", Intent.ACTION_CALL to "tel:8005550100*125550107"), dialled)
    }

    @Test
    fun theDrawerLeadsToEachPageAndShowsTheGroupsCounts() {
        // A status address makes OnCall and Status appear in the drawer; the test without one
        // checks that both are hidden.
        api8.statusUrl = "https://status.example/page"
        register(account("1008.1.1.EF56", "Night shift"))
        signIn()
        openDrawer()
        // each group with its unread messages (the logins name both groups "Group 1008")
        waitUntil { compose.onAllNodesWithText("?").fetchSemanticsNodes().isEmpty() }
        // Both accounts show the same group name, so the name is counted, not told apart.
        assertEquals(2, compose.onAllNodesWithText("Group 1008").fetchSemanticsNodes().size)
        AppLauncher.show("68-18-drawer")
        listOf("Inbox", "Contacts", "Accounts", "Settings").forEach { compose.onAllNodesWithText(it).onFirst().assertExists() }

        compose.onNodeWithText("OnCall").performClick()
        // Each page loads the status address with its own App parameter.
        waitUntil { webUrls().any { it.startsWith("https://status.example/page?App=oncall") } }
        settle()
        compose.onNodeWithContentDescription("Open menu").performClick()
        // Moves the Compose clock a second ahead so the drawer has finished opening before it is
        // clicked.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Status").performClick()
        waitUntil { webUrls().any { it.startsWith("https://status.example/page?App=status") } }
        assertTrue(webUrls().toString() + AppLauncher.screenText(), webUrls().any { it.startsWith("https://status.example/page?App=status") })
        compose.onNodeWithContentDescription("Open drawer").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        startedActivities()
        compose.onNodeWithText("Rota").performClick() // a link opens in the browser
        // The clicked link is the only intent started since the drain above.
        assertEquals("https://intranet.example/rota", startedActivities().single().data.toString())

        compose.onAllNodesWithText("Group 1008")[0].performClick() // another group: the app starts again on its account
        // The switch happens on restart, so the test waits for the stored current licence to
        // change.
        waitUntil { DataAccess.Config().currentLicense == "1008.1.1.EF56" }
        assertEquals("1008.1.1.EF56", DataAccess.Config().currentLicense)
        assertTrue(calls().toString(), "GetMessageCount" in calls())
    }

    @Test
    fun theDrawerGoesBackToTheInboxAndToTheAccounts() {
        signIn()
        openContacts()
        drawerTo("Inbox")
        waitFor("Shift change")
        drawerTo("Accounts")
        waitFor("Version:") // the app's accounts screen, out of the release
        compose.onAllNodesWithText("Accounts").onFirst().assertExists()
        compose.onAllNodesWithText("Group 1008").onFirst().assertExists()
    }

    @Test
    fun helpOpensFromTheDrawer() {
        signIn()
        drawerTo("Help")
        waitUntil { webUrls().isNotEmpty() }
        compose.onAllNodesWithText("Help").onFirst().assertExists()
        // Help loads exactly one page, and its address is a web address.
        assertTrue(webUrls().toString(), webUrls().single().startsWith("http"))
    }

    /** The addresses the pages' WebViews were last asked to load. */
    private fun webUrls(): List<String> =
        generateSequence(listOf<View>(app.get().window.decorView)) { views ->
            views.flatMap { (it as? ViewGroup)?.children?.toList().orEmpty() }.takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<WebView>().mapNotNull { shadowOf(it).lastLoadedUrl }.toList()

    @Test
    fun withoutAStatusAddressOnCallAndStatusAreHidden() {
        signIn()
        openDrawer()
        waitFor("Settings")
        assertTrue(compose.onAllNodesWithText("OnCall").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("Status").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aSharedDeviceLogsOutAndGivesUpItsAccounts() {
        // Saving a shared-device setup for licence 1008.1.CD34 with the server's address and
        // version 8 makes this a shared device, which brings Logout into the drawer.
        DataAccess.Config().saveSharedDeviceSetup(SharedDeviceSetup("1008.1.CD34", stub.webServiceAddress(stub.customers.getValue(1008)), 8))
        signIn()
        openDrawer()
        compose.onNodeWithText("Logout").performClick()
        waitFor("Are you sure you want to logout?")
        // The dialog's Logout button is the last node with that text; the first is the drawer
        // entry.
        compose.onAllNodesWithText("Logout").onLast().performClick()
        // The test waits for both the server call and the emptied account list, since both come
        // after the confirmation.
        waitUntil { "UnassignDevice" in calls() && DataAccess.Config().accounts.isEmpty() }
        assertTrue(DataAccess.Config().accounts.isEmpty())
    }
}
