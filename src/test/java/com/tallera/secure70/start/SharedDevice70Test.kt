package com.tallera.secure70.start

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.api9

/** A shared device of an API 9 customer, from a fresh start (issue 14). */
class SharedDevice70Test : Release70Test() {
    private val device = "1009.1.1.JK90"

    @Test
    fun anAdminRegistersTheDeviceAndAUserSignsInOnIt() {
        promptedBefore()
        app = AppLauncher.launch()
        compose.onNode(hasSetTextAction()).performTextInput(device)
        compose.onNodeWithText("Submit").performClick()
        assertShown("Phone Number (optional)")

        compose.onNodeWithText("Username").performTextInput("admin")
        compose.onNodeWithText("Password").performTextInput("wrong")
        compose.onNode(hasText("Register") and hasClickAction()).performClick()
        assertShown("Login failed because of incorrect username or password")
        compose.onAllNodesWithText("Ok").onFirst().performClick()
        assertTrue(stub.api9.sharedDevices.isEmpty())

        compose.onNodeWithText("Password").performTextReplacement("admin1")
        compose.onNode(hasText("Register") and hasClickAction()).performClick()
        assertTrue(waitUntil { DataAccess.Config().sharedDeviceSetup != null })
        assertEquals(device, DataAccess.Config().sharedDeviceSetup!!.license)
        assertTrue(device in stub.api9.sharedDevices)

        // the device now asks its users to sign in
        assertShown("UserName")
        compose.onNodeWithText("UserName").performTextInput("user")
        compose.onNodeWithText("Password").performTextInput("secret")
        compose.onNode(hasText("Login") and hasClickAction()).performClick()
        assertShown("Shift change")
    }
}
