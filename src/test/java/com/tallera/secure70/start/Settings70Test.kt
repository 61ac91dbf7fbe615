package com.tallera.secure70.start

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.api9

/** Settings of an API 9 account, from the app's start (issue 13). */
class Settings70Test : Release70Test() {
    @Test
    fun theDisplayNameIsChangedButNotEmptied() {
        start()
        assertShown("Shift change")
        drawerTo("Settings")
        assertShown("Display Name")
        compose.onNodeWithText("Display Name").performClick()

        assertShown("Save")
        // the dialog's field, over the settings
        val field = compose.onAllNodes(hasSetTextAction()).onLast()
        field.performTextReplacement("")
        compose.onNodeWithText("Save").performClick()
        assertShown("Display name cannot be empty")
        assertTrue("UpdateContactName" !in calls())

        field.performTextReplacement("Terry User")
        compose.onNodeWithText("Save").performClick()
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.name == "Terry User" })
        assertShown("Terry User")
        waitUntil { calls().last { it == "UpdateContactName" || it == "GetLoginInfo" } == "GetLoginInfo" }
        assertEquals("GetLoginInfo", calls().last { it == "UpdateContactName" || it == "GetLoginInfo" })
    }
}
