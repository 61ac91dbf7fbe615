/*
 * Exercises the app's contacts, roles and dialer screens against a scripted API 9 server. After
 * each UI action it reads back the server's stored state and its recorded requests. Tests change
 * the server's users, roles or config before start(), or mid-test, to steer what the app receives,
 * and then drive Compose nodes. Calls the app places are read from Robolectric's record of started
 * activities through dialled(). Tests that dial grant CALL_PHONE before the app starts.
 */
package com.tallera.secure70.start

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonPrimitive
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.api9
import stubs.extras

/** Contacts, roles and calls of an API 9 account, from the app's start. */
class Recipients70Test : Release70Test() {
    /**
     * A getter, so each use fetches the application context anew.
     */
    private val application get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Failure text pairing the methods requested so far with the visible screen text.
     */
    private fun screen() = "${calls()}\n${AppLauncher.screenText()}"

    /** The number of the next call the app placed. */
    private fun dialled(): String? {
        // peek leaves the intent in the record, so the wait does not consume it; the wait's result
        // is ignored and a timeout shows up as null below.
        waitUntil { shadowOf(application).peekNextStartedActivity()?.action == Intent.ACTION_CALL }
        // Only an ACTION_CALL intent counts; schemeSpecificPart is the URI after its scheme, i.e.
        // the dialled number alone.
        return shadowOf(application).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CALL }?.data?.schemeSpecificPart
    }

    @Test
    fun aContactOfACircleShowsItsPictureAndPhoneWhichIsDialledDirectOrMasked() {
        // Set before start() so the app already finds it in the config at login; the choice of
        // masked or direct dialing checked below follows from it.
        stub.api9.extras.config["DialingMode"] = JsonPrimitive(2)
        shadowOf(application).grantPermissions(Manifest.permission.CALL_PHONE)
        // Puts contact 6 in the user's personal circle on the server, so the details open with the
        // toggle reading "Added".
        stub.api9.user(1009, "user")!!.personalCircle += 6
        start()
        assertShown("Shift change")
        drawerTo("Contacts")
        assertShown("Night shift")
        compose.onNodeWithText("Night shift").performClick()
        assertShown("Dana Doctor", "Max Medic", "Charge Nurse")
        openDetails("Dana Doctor")

        assertShown("5551234")
        // The picture fetch is recognised by a request path naming contact 6.
        assertTrue(screen(), waitUntil { stub.requests.any { "GetContactPicture/6/" in it } })
        compose.onNodeWithText("5551234").performClick()
        assertShown("Mask my phone number")
        compose.onNodeWithText("Mask my phone number").performClick()
        // The masked call dials a longer fixed number instead of the phone number itself.
        assertEquals("5550100775551234", dialled())
        compose.onNodeWithText("5551234").performClick()
        assertShown("Dial Direct")
        compose.onNodeWithText("Dial Direct").performClick()
        assertEquals("5551234", dialled())

        // Dana is in the personal circle: the toggle takes her out
        assertShown("Added")
        compose.onNodeWithText("Personal circle").performClick()
        // The toggle's effect is checked on the server's copy, not only on the screen.
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.personalCircle.isEmpty() })
        assertShown("Not Added")
    }

    @Test
    fun contactsAreSearchedByNameAndARoleFoundShowsWhoFillsIt() {
        start()
        assertShown("Shift change")
        drawerTo("Contacts")
        assertShown("Night shift")
        compose.onNodeWithContentDescription("Search").performClick()
        // The search field appears only after the tap, so the test waits for any editable node.
        assertTrue(waitUntil { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() })
        // onLast takes the newest editable node, which is the search field.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("por")
        assertShown("Pat Porter")
        // isShown matches substrings, so the filter must hide every node that contains that name.
        assertTrue(!isShown("Dana Doctor"))

        compose.onAllNodes(hasSetTextAction()).onLast().performTextClearance()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("nurse")
        assertShown("Charge Nurse")
        openDetails("Charge Nurse")
        assertShown("Test User", "Dana Doctor")
        // The role's members come from a GetContactsByRole request.
        assertTrue(calls().contains("GetContactsByRole"))
    }

    @Test
    fun theDialerCallsThroughTheMaskingNumber() {
        shadowOf(application).grantPermissions(Manifest.permission.CALL_PHONE)
        start()
        assertShown("Shift change")
        drawerTo("Phone Dialer")
        assertShown("Dialer")
        // the keypad's keys (the number typed so far shows above them)
        "5551234".forEach { compose.onAllNodes(hasText(it.toString()) and hasClickAction()).onLast().performClick() }
        compose.onNodeWithContentDescription("Start call").performClick()
        assertEquals("5550100775551234", dialled())
    }

    @Test
    fun rolesListMyRolesExpandToTheirMembersAndFollowTheServersChanges() {
        start()
        assertShown("Shift change")
        drawerTo("Roles")
        assertShown("My Roles", "Lab Desk", "Transport")
        // the user's role under My Roles and in the list (the drawer's is off the screen)
        assertEquals(2, compose.onAllNodesWithText("Charge Nurse").fetchSemanticsNodes().count { it.boundsInRoot.left >= 0 })
        compose.onNodeWithText("Transport").performClick()
        assertShown("Pat Porter")
        assertTrue(calls().contains("GetContactsByRole"))

        // a role renamed, a role deleted (the role-changed broadcast)
        stub.api9.extras.roles.first { it.roleId == 2 }.let { stub.api9.extras.roles[stub.api9.extras.roles.indexOf(it)] = stubs.Api9Role(2, "Lab Front Desk", it.members) }
        val broadcasts = LocalBroadcastManager.getInstance(application)
        // LocalBroadcastManager delivers only to receivers registered with it in this process;
        // each broadcast carries a higher version.
        broadcasts.sendBroadcast(Intent("com.tallera.secure.RoleChangedNotification").putExtra("roleId", 2).putExtra("version", 2))
        broadcasts.sendBroadcast(Intent("com.tallera.secure.RoleChangedNotification").putExtra("roleId", 3).putExtra("roleDeleted", true).putExtra("version", 3))
        assertShown("Lab Front Desk")
        // Role 3 was the deleted one, so its row ("Transport") has to go.
        assertTrue(waitUntil { !isShown("Transport") })
        // The rename is fetched from the server, while the deletion needs no request.
        assertTrue(calls().contains("GetRole"))
    }

    @Test
    fun theServersRefusalsOfAGoneContactAndOfRolesShowTheirReasons() {
        start()
        assertShown("Shift change")
        drawerTo("Contacts")
        assertShown("All")
        compose.onAllNodesWithText("All").onFirst().performClick()
        assertShown("Pat Porter")
        openDetails("Pat Porter")
        assertShown("Not Added")
        // Removes contact 8 from customer 1009 on the server after its details are open, so the
        // toggle's request names a contact that no longer exists.
        stub.api9.users.getValue(1009).removeIf { it.contactId == 8 }
        compose.onNodeWithText("Personal circle").performClick()
        assertShown("Invalid contact or contact does not exist.")
        // The refused add leaves the personal circle empty.
        assertTrue(stub.api9.user(1009, "user")!!.personalCircle.isEmpty())
        compose.onNodeWithText("Ok").performClick()
        // Back dispatch has to run on the main thread, hence runOnUiThread.
        compose.runOnUiThread { app!!.get().onBackPressedDispatcher.onBackPressed() }
        drawerFrom("Roles")
        assertShown("Lab Desk")
        // Roles are disabled on the server only after the list has loaded; the pull-down below
        // makes the app ask again and get the refusal.
        stub.api9.extras.config["AllowRoles"] = JsonPrimitive(false)
        // Swipes 600 px down from the row's top edge to pull the list's refresh.
        compose.onNodeWithText("Lab Desk").performTouchInput { swipeDown(startY = top, endY = top + 600f) }
        assertShown("The Role-Based Messaging feature is disabled for this Group.")
    }
}
