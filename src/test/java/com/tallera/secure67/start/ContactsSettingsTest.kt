package com.tallera.secure67.start

import android.Manifest
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import com.tallera.common.theme.ThemeOptions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Contacts, the personal circle and the settings of a signed-in API 7 account, from the app's start (issue 23). */
class ContactsSettingsTest : Release7Test() {

    @Before
    fun signedIn() {
        // the ringtone lists of the notification settings play their sounds
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")
    }

    @Test
    fun aContactsDetailsAddItToThePersonalCircleAndCallItsNumber() {
        click("Contacts")
        waitFor("All")
        compose.onAllNodesWithText("All").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Amy Nurse")
        // the contact's photo (its letter) opens the details: the smaller button inside the contact's row
        val row = compose.onAllNodesWithText("Amy Nurse").onFirst().fetchSemanticsNode().boundsInRoot
        compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { row.contains(it.boundsInRoot.center) && it.boundsInRoot.width < row.width }
            .config[SemanticsActions.OnClick].action!!.invoke()
        waitFor("Not Added")
        click("Personal circle")
        assertTrue(waitUntil { api7.contact(1007, 5)!!.circle == setOf(6) })
        waitFor("Added")
        show("67-contact-details")

        shadowOf(AppLauncher.app).grantPermissions(Manifest.permission.CALL_PHONE)
        click("5550101")
        val call = shadowOf(app!!.get()).nextStartedActivity ?: shadowOf(AppLauncher.app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:5550101", call.data.toString())
    }

    @Test
    fun theDisplayNameIsChangedFromSettingsUnlessAnotherContactHasIt() {
        click("Settings")
        waitFor("Test User")
        click("Display Name")
        val field = compose.onNode(hasSetTextAction())
        field.performTextClearance()
        field.performTextInput("Amy Nurse")
        click("Save")
        waitFor("This contact name already exists on the server")
        assertEquals("Test User", api7.contact(1007, 5)!!.name)

        field.performTextClearance()
        field.performTextInput("Tess User")
        click("Save")
        assertTrue(waitUntil { api7.contact(1007, 5)!!.name == "Tess User" })
        assertTrue(waitUntil { compose.onAllNodesWithText("Tess User").fetchSemanticsNodes().isNotEmpty() && compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() })
        show("67-settings-name")
    }

    @Test
    fun anAwayMessageTurnsNotificationsOffUntilTheyAreEnabledAgain() {
        click("ON")
        waitFor("Notification Settings")
        click("Edit Away Message")
        waitFor("In surgery")
        click("In surgery")
        click("Update")
        val user = api7.contact(1007, 5)!!
        assertTrue(waitUntil { user.disableNotifications && user.awayMessage == "In surgery" })
        waitFor("OFF")
        show("67-away")

        click("OFF")
        waitFor("Enable Notifications")
        click("Enable Notifications")
        assertTrue(waitUntil { !user.disableNotifications })
        waitFor("ON")
        assertEquals(listOf("DisableNotifications", "EnableNotifications"), calls().filter { it.endsWith("Notifications") })
    }

    @Test
    fun theThemeColourAndTheDarkBackgroundAreKeptWithTheAccount() {
        click("Settings")
        click("Theme color")
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Selected theme").fetchSemanticsNodes().isNotEmpty() })
        // the swatches are the dialog's buttons without a label; the first one not checked is picked
        val swatches = compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).fetchSemanticsNodes()
            .filter { SemanticsProperties.Text !in it.config }
        val picked = swatches.indexOfFirst { SemanticsProperties.ContentDescription !in it.config }
        swatches[picked].config[SemanticsActions.OnClick].action!!.invoke()
        click("Save")
        assertTrue(waitUntil { DataAccess.Config().getAccount(license)!!.themeColor == picked })

        // the background button names the current choice and opens the list of choices
        click(ThemeOptions.values()[DataAccess.Config().getAccount(license)!!.isLight].name)
        click("System")
        assertTrue(waitUntil { DataAccess.Config().getAccount(license)!!.isLight == ThemeOptions.System.ordinal })
        show("67-theme")
    }

    @Test
    fun aQuickPhraseIsAddedAndAnotherDeletedFromSettings() {
        click("Settings")
        click("Quick phrases")
        waitFor("New quick phrase")
        compose.onNode(hasSetTextAction() and hasText("New quick phrase")).performTextInput("Be right there")
        compose.onNodeWithContentDescription("Add quick phrase").performSemanticsAction(SemanticsActions.OnClick)
        val user = api7.contact(1007, 5)!!
        assertTrue(waitUntil { user.phrases.map { it.second }.toSet() == setOf("On my way", "Call me", "Be right there") })
        // the list is redrawn from the refreshed login info (the field it was typed in is emptied)
        assertTrue(waitUntil { compose.onAllNodes(hasText("Be right there") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() })

        // the list shows the phrases in the server's order: the first delete button is the first phrase's
        val first = user.phrases.first().second
        compose.onAllNodesWithContentDescription("Delete quick phrase").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        click("Delete")
        assertTrue(waitUntil { user.phrases.size == 2 && user.phrases.none { it.second == first } })
        show("67-quick-phrases")
    }

    @Test
    fun theEmailOnlyWhenItIsAnAddressAndThePhoneNumberAreChangedFromSettings() {
        click("Settings")
        waitFor("user@example.com")
        click("Email")
        val field = compose.onNode(hasSetTextAction())
        field.performTextClearance()
        field.performTextInput("not an address")
        click("Save")
        waitFor("Email is invalid")
        assertTrue("UpdateContactEmail" !in calls())

        field.performTextClearance()
        field.performTextInput("test.user@example.com")
        click("Save")
        assertTrue(waitUntil { api7.contact(1007, 5)!!.email == "test.user@example.com" })
        assertTrue(waitUntil { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() })
        waitFor("test.user@example.com")

        click("Phone Number")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("5550199")
        click("Save")
        assertTrue(waitUntil { api7.contact(1007, 5)!!.phoneNumber == "5550199" })
        assertTrue(waitUntil { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() })
        waitFor("5550199")
    }
}
