/*
 * Types licences into the registration screen and checks what each one causes, both on the stub
 * server and on screen. The @Before answers the prompt ahead of launch, so registration is the
 * first screen. enter() clears the one editable field before typing, which lets one test try
 * several licences in a row.
 */
package com.tallera.secure.registration

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class RegisterLicenseTest : AppTest() {

    @Before
    fun openRegistration() {
        promptedBefore()
        AppLauncher.launch()
    }

    private fun enter(licence: String) {
        // onNode requires exactly one editable node, and the lookup is repeated for each action.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(licence)
        compose.onNodeWithText("Submit").performClick()
    }

    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aLicenceOpensTheAccountSetupOfItsRelease() {
        // The licence is typed with a space on each side, yet the requests below still reach
        // customer 1008's path.
        enter(" 1008.1.CD34 ")
        // Registration is over once the "Forgot your Account ID" link has gone.
        compose.waitUntil(30_000) {
            compose.onAllNodesWithText("Forgot your Account ID/Email Registration?").fetchSemanticsNodes().isEmpty()
        }
        // The requests must come in this order: the mothership lookup first, then customer 1008's
        // configuration service.
        assertEquals(
            listOf("/Mothership.asmx/GetWebServiceAddress", "/c/1008/ws/JsonWebServiceConfiguration.asmx/GetWebServiceAddress"),
            stub.requests.take(2)
        )
    }

    @Test
    fun malformedAndUnknownLicencesAreRefused() {
        // A licence with a single dot is refused before any request is sent, as the next assert
        // checks.
        enter("1008.CD34")
        waitFor("Invalid license")
        assertTrue(stub.requests.isEmpty())
        // Closes the error so that the field can be reached for the next licence.
        compose.onNodeWithText("Ok").performClick()

        enter("1999.1.ZZ99")
        waitFor("Problem with license")
    }

    @Test
    fun aCustomerWithoutAddressOrWithAnUnsupportedReleaseIsSentToAccounts() {
        enter("1010.1.LM12")
        waitFor("Url is empty. Please contact your administrator.")

        enter("1006.1.NP34")
        waitFor("Unsupported web service version 6")
        // This error offers an "Accounts" button that leaves registration, after which Submit
        // disappears.
        compose.onNodeWithText("Accounts").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Submit").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Accounts").assertExists()
    }
}
