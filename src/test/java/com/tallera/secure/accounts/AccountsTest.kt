/*
 * UI tests for the accounts screen, run on AppTest with three registered accounts: two start with
 * 1008 and one with 1007. They check the listed order, and that choosing and confirming an account
 * stores its license and opens a release fragment from the secure68 package. They also check that
 * the first Add account node leads to licence registration and Back returns, and that removal
 * needs the Delete confirmation.
 */
package com.tallera.secure.accounts

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import com.tallera.secure.start.account
import com.tallera.secure.start.releaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class AccountsTest : AppTest() {
    private val day by lazy { account("1008.1.CD34", "Day shift") }
    private val night by lazy { account("1008.1.1.EF56", "Night shift") }
    private val desk by lazy { account("1007.1.AB12", "Front desk") }

    @Before
    fun accounts() {
        // Both calls run before each test and before any launch, so the app starts with these
        // three accounts stored.
        promptedBefore()
        register(day, night, desk)
    }

    @Test
    fun accountsAreGroupedByCustomerAndTheChosenOneOpensItsRelease() {
        val app = AppLauncher.launch()

        val text = AppLauncher.screenText()
        // Front desk (1007) must come before both 1008 accounts, and Day shift before Night shift.
        // The full screen text is the failure message.
        assertTrue(text, text.indexOf("Front desk") < text.indexOf("Day shift"))
        assertTrue(text, text.indexOf("Day shift") < text.indexOf("Night shift"))

        compose.onNodeWithText("Night shift").performClick()
        // Two nodes share this description. The second confirms the chosen account, and the first,
        // used in the next test, opens licence registration.
        compose.onAllNodesWithContentDescription("Add account")[1].performClick() // the check mark
        AppLauncher.idle()

        // Confirming must store the chosen license as current, and the release fragment must
        // belong to the same account.
        assertEquals("1008.1.1.EF56", DataAccess.Config().currentLicense)
        val release = app.releaseFragment()!!
        assertEquals(night, release.account())
        // The fragment class for this account must come from the com.tallera.secure68 package.
        assertTrue(release.javaClass.name, release.javaClass.name.startsWith("com.tallera.secure68."))
    }

    @Test
    fun addingAnAccountGoesBackToLicenceRegistration() {
        AppLauncher.launch()
        compose.onAllNodesWithContentDescription("Add account")[0].performClick()

        compose.onNodeWithText("Submit").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Front desk").assertExists()
    }

    @Test
    fun anAccountIsRemovedOnlyAfterConfirming() {
        AppLauncher.launch()
        compose.onNodeWithText("Day shift").performClick()

        compose.onNodeWithContentDescription("Remove account").performClick()
        compose.onNodeWithText("Are you sure you want to remove group - Day shift?").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        // Cancel must leave all three accounts. After Delete only Day shift is gone, and the other
        // two keep their order.
        assertEquals(3, DataAccess.Config().accounts.size)

        compose.onNodeWithContentDescription("Remove account").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Day shift").assertDoesNotExist()
        assertEquals(listOf(night, desk), DataAccess.Config().accounts)
    }
}
