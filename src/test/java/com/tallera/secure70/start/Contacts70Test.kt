/*
 * Drives the contacts screen of a signed-in API 9 account through its UI and checks the results
 * both in the stub server's state and in the recorded API calls. The test opens a contact's
 * details from the All list and taps Personal circle twice. After the first tap, stub user 1009's
 * circle must be exactly contact 7 and the label must read Added. After the second tap, the circle
 * must be empty again and the label must read Not Added. Each direction must make exactly one
 * call.
 */
package com.tallera.secure70.start

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.api9

/** Contacts, the personal circle and the drawer of an API 9 account, from the app's start. */
class Contacts70Test : Release70Test() {
    @Test
    fun aContactIsAddedToAndRemovedFromThePersonalCircleFromItsDetails() {
        start()
        assertShown("Shift change")
        drawerTo("Contacts")
        // the group's circle: its 6 contacts and 3 roles
        assertShown("(9)")

        // More than one node can read All, so the first one is tapped to open the full contact
        // list.
        compose.onAllNodesWithText("All").onFirst().performClick()
        assertShown("Lee Lab")
        openDetails("Lee Lab")
        assertShown("Not Added")
        compose.onNodeWithText("Personal circle").performClick()

        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.personalCircle == setOf(7) })
        assertTrue(waitUntil { compose.onAllNodesWithText("Added").fetchSemanticsNodes().isNotEmpty() })
        assertEquals(1, calls().count { it == "AddToUserCircle" })

        // The second tap must undo the first, which is counted as a single DeleteFromUserCircle
        // call.
        compose.onNodeWithText("Personal circle").performClick()
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.personalCircle.isEmpty() })
        assertTrue(waitUntil { compose.onAllNodesWithText("Not Added").fetchSemanticsNodes().isNotEmpty() })
        assertEquals(1, calls().count { it == "DeleteFromUserCircle" })
    }
}
