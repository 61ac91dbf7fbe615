/*
 * Exercises a signed-in API 7 account's contacts, personal circle and settings from a full app
 * launch. Each test drives the UI and then polls until the stub server's contact record or the
 * locally saved account shows the change. Controls without a label are found by their position in
 * the semantics tree or by their content description, and their click action is invoked directly.
 * Several tests also compare the stub's recorded call names to confirm which requests went out,
 * and in which order.
 */
package com.tallera.secure67.start

import android.Manifest
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.performTextReplacement
import androidx.recyclerview.widget.RecyclerView
import com.tallera.secure67.screens.settings.dialogs.quickPhrases.QuickPhrasesAdapter
import android.app.Activity
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.isEnabled
import com.tallera.common.enums.NotificationChannelDefinitions
import com.tallera.secure.firebase.NotificationHelper
import java.io.File
import java.util.Base64
import java.util.Locale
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
import stubs.Api7User
import androidx.compose.ui.test.assertIsDisplayed

/** Contacts, the personal circle and the settings of a signed-in API 7 account, from the app's start. */
class ContactsSettingsTest : Release7Test() {

    /**
     * Runs before each test. The media player shadow answers every source with one MediaInfo so
     * the ringtone sounds can play. Then the account is registered, made current and launched, and
     * the test waits for the inbox.
     */
    @Before
    fun signedIn() {
        // the ringtone lists of the notification settings play their sounds
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        // The inbox's "Subject: Rounds" row shows that the account has loaded.
        waitFor("Subject: Rounds")
    }

    @Test
    fun aContactsDetailsAddItToThePersonalCircleAndCallItsNumber() {
        click("Contacts")
        waitFor("All")
        // More than one node can carry the text All, so the first one is clicked.
        compose.onAllNodesWithText("All").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Amy Nurse")
        // the contact's photo (its letter) opens the details: the smaller button inside the contact's row
        val row = compose.onAllNodesWithText("Amy Nurse").onFirst().fetchSemanticsNode().boundsInRoot
        // Takes the bounds of the first node with the name, then picks the first clickable node
        // whose centre lies inside those bounds and which is narrower than them. This leaves out
        // the row itself: with a row 300 wide, a 40 wide button inside it matches.
        compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { row.contains(it.boundsInRoot.center) && it.boundsInRoot.width < row.width }
            .config[SemanticsActions.OnClick].action!!.invoke()
        waitFor("Not Added")
        click("Personal circle")
        // The stub's contact 5 must end up with a circle of exactly {6}.
        assertTrue(waitUntil { api7.contact(1007, 5)!!.circle == setOf(6) })
        waitFor("Added")
        show("67-contact-details")

        // With CALL_PHONE granted, tapping the number is expected to start ACTION_CALL.
        shadowOf(AppLauncher.app).grantPermissions(Manifest.permission.CALL_PHONE)
        click("5550101")
        // The call may be recorded as started by the activity or by the application, so both are
        // checked, the activity first.
        val call = shadowOf(app!!.get()).nextStartedActivity ?: shadowOf(AppLauncher.app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:5550101", call.data.toString())
    }

    @Test
    fun theContactsSearchShowsOnlyTheContactsWhoseNameHasTheText() {
        click("Contacts")
        waitFor("All")
        // the search button (no label) is the rightmost one of the top bar that is enabled (the circle star waits for a selection)
        val listTop = compose.onAllNodesWithText("All").onFirst().fetchSemanticsNode().boundsInRoot.top
        // Keeps the enabled clickable nodes that end above the list's top edge, and clicks the one
        // that reaches furthest right.
        compose.onAllNodes(hasClickAction() and isEnabled()).fetchSemanticsNodes().filter { it.boundsInRoot.bottom <= listTop }
            .maxBy { it.boundsInRoot.right }.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        // Once the search opens, its only text field is taken to be the search box.
        compose.onNode(hasSetTextAction()).performTextInput("nurse")
        waitFor("Search results")
        waitFor("Amy Nurse")
        show("67-contacts-search")
        // Bob Doctor must be filtered out, because his name lacks "nurse".
        assertTrue(compose.onAllNodesWithText("Bob Doctor").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theDisplayNameIsChangedFromSettingsUnlessAnotherContactHasIt() {
        click("Settings")
        waitFor("Test User")
        click("Display Name")
        val field = compose.onNode(hasSetTextAction())
        field.performTextClearance()
        field.performTextInput("Amy Nurse")
        // The first save uses another contact's name, so the stub refuses it and the contact keeps
        // the name "Test User".
        click("Save")
        waitFor("This contact name already exists on the server")
        assertEquals("Test User", api7.contact(1007, 5)!!.name)

        // The dialog stays open after the refusal, so the same field is reused.
        field.performTextClearance()
        field.performTextInput("Tess User")
        click("Save")
        assertTrue(waitUntil { api7.contact(1007, 5)!!.name == "Tess User" })
        // The new name is shown and no text field remains, which means the dialog has closed.
        assertTrue(waitUntil { compose.onAllNodesWithText("Tess User").fetchSemanticsNodes().isNotEmpty() && compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() })
        show("67-settings-name")
    }

    @Test
    fun anOpenedCircleScrollsToItsOwnHeader() {
        val users = api7.users.getValue(1007)
        // Twenty more users lengthen the contact list.
        repeat(20) { users += Api7User(900 + it, "extra$it", "pw", "Extra $it") }
        // the Personal circle holds only a contact who is gone, so it is not listed
        api7.contact(1007, 5)!!.circle += 999
        click("Contacts")
        waitFor("All")
        compose.onAllNodesWithText("All").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        settle()
        waitFor("Amy Nurse")
        // After the list opens and settles, the All header must still be on screen.
        compose.onAllNodesWithText("All").onFirst().assertIsDisplayed()
    }

    @Test
    fun anAwayMessageTurnsNotificationsOffUntilTheyAreEnabledAgain() {
        Locale.setDefault(Locale.KOREA) // the away times still go out in the server's own format
        click("ON")
        waitFor("Notification Settings")
        click("Edit Away Message")
        waitFor("In surgery")
        click("In surgery")
        click("Update")
        val user = api7.contact(1007, 5)!!
        assertTrue(waitUntil { user.disableNotifications && user.awayMessage == "In surgery" })
        // The stored value is the assertion's message, so a failure prints it. The pattern expects
        // two-digit fields, a four-digit year, a two-digit time and an English AM or PM.
        assertTrue(user.awayStart, user.awayStart.matches(Regex("""\d\d/\d\d/\d{4} \d\d:\d\d[AP]M""")))
        waitFor("OFF")
        show("67-away")

        // OFF is now the toggle's label, and clicking it opens the prompt to re-enable
        // notifications.
        click("OFF")
        waitFor("Enable Notifications")
        click("Enable Notifications")
        assertTrue(waitUntil { !user.disableNotifications })
        waitFor("ON")
        // Only the two calls ending in Notifications went out, in this order.
        assertEquals(listOf("DisableNotifications", "EnableNotifications"), calls().filter { it.endsWith("Notifications") })
    }

    @Test
    fun theThemeColourAndTheDarkBackgroundAreKeptWithTheAccount() {
        click("Settings")
        click("Theme color")
        // The check mark described as "Selected theme" shows that the dialog has opened.
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Selected theme").fetchSemanticsNodes().isNotEmpty() })
        // the swatches are the dialog's buttons without a label; the first one not checked is picked
        val swatches = compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).fetchSemanticsNodes()
            .filter { SemanticsProperties.Text !in it.config }
        // The selected swatch carries that content description, so the first swatch without one is
        // a colour other than the current one. Its index in this list is the value the account
        // must store as themeColor.
        val picked = swatches.indexOfFirst { SemanticsProperties.ContentDescription !in it.config }
        swatches[picked].config[SemanticsActions.OnClick].action!!.invoke()
        click("Save")
        assertTrue(waitUntil { DataAccess.Config().getAccount(license)!!.themeColor == picked })

        // the background button names the current choice and opens the list of choices
        click(ThemeOptions.values()[DataAccess.Config().getAccount(license)!!.isLight].name)
        // Choosing System selects ThemeOptions.System, whose ordinal the account then stores in
        // isLight.
        click("System")
        assertTrue(waitUntil { DataAccess.Config().getAccount(license)!!.isLight == ThemeOptions.System.ordinal })
        show("67-theme")
    }

    @Test
    fun aQuickPhraseIsAddedAndAnotherDeletedFromSettings() {
        click("Settings")
        click("Quick phrases")
        waitFor("New quick phrase")
        // The empty field is found by its "New quick phrase" text.
        compose.onNode(hasSetTextAction() and hasText("New quick phrase")).performTextInput("Be right there")
        compose.onNodeWithContentDescription("Add quick phrase").performSemanticsAction(SemanticsActions.OnClick)
        val user = api7.contact(1007, 5)!!
        // The stub's phrases are pairs whose second part is the text. The two starting phrases
        // plus the new one must all be there.
        assertTrue(waitUntil { user.phrases.map { it.second }.toSet() == setOf("On my way", "Call me", "Be right there") })
        // the list is redrawn from the refreshed login info (the field it was typed in is emptied)
        assertTrue(waitUntil { compose.onAllNodes(hasText("Be right there") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() })

        // the list shows the phrases in the server's order: the first delete button is the first phrase's
        val first = user.phrases.first().second
        // Deleting asks for confirmation, which the Delete button below answers.
        compose.onAllNodesWithContentDescription("Delete quick phrase").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        click("Delete")
        // Two phrases must remain, and none of them may have the first one's text, captured before
        // the delete.
        assertTrue(waitUntil { user.phrases.size == 2 && user.phrases.none { it.second == first } })
        show("67-quick-phrases")
    }

    @Test
    fun aQuickPhraseIsEditedAndThePhrasesReorderedFromSettings() {
        val user = api7.contact(1007, 5)!!
        click("Settings")
        click("Quick phrases")
        waitFor("Call me")
        // the rows are Compose views in a RecyclerView in the dialog: a tap on a phrase's text edits it
        compose.onNodeWithText("Call me").performSemanticsAction(SemanticsActions.OnClick)
        // Tapping the text turns it into a field that holds "Call me".
        assertTrue(waitUntil { compose.onAllNodes(hasSetTextAction() and hasText("Call me")).fetchSemanticsNodes().isNotEmpty() })
        // Replacement swaps the whole text instead of appending to it.
        compose.onNode(hasSetTextAction() and hasText("Call me")).performTextReplacement("Call me later")
        click("Save")
        // The edit keeps the phrase in second place.
        assertTrue(waitUntil { user.phrases.map { it.second } == listOf("On my way", "Call me later") })
        assertTrue(waitUntil { compose.onAllNodes(hasText("Call me later") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() })

        // a drag of the first row below the second, then the order is saved
        (AppLauncher.windows().firstNotNullOf { recycler(it) }.adapter as QuickPhrasesAdapter).onItemMove(0, 1)
        // onItemMove(0, 1) on the adapter above did what a drag would do, and saving sends the new
        // order.
        click("Save order and close")
        assertTrue(waitUntil { user.phrases.map { it.second } == listOf("Call me later", "On my way") })
        // Exactly one update and one reorder went out, in that order.
        assertEquals(listOf("UpdatePersonalQuickPhrase", "ReorderPersonalQuickPhrases"), calls().filter { it.endsWith("QuickPhrase") || it.endsWith("QuickPhrases") })
        show("67-quick-phrases-reordered")
    }

    /**
     * Walks the view tree depth first and returns the first RecyclerView it meets, or null when a
     * branch has none.
     */
    private fun recycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { recycler(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theEmailOnlyWhenItIsAnAddressAndThePhoneNumberAreChangedFromSettings() {
        click("Settings")
        waitFor("user@example.com")
        click("Email")
        val field = compose.onNode(hasSetTextAction())
        field.performTextClearance()
        field.performTextInput("not an address")
        // A text without the shape of an address is refused on the device: the error shows and no
        // UpdateContactEmail call is made.
        click("Save")
        waitFor("Email is invalid")
        assertTrue("UpdateContactEmail" !in calls())

        field.performTextClearance()
        field.performTextInput("test.user@example.com")
        click("Save")
        assertTrue(waitUntil { api7.contact(1007, 5)!!.email == "test.user@example.com" })
        // No text field left means the email dialog has closed.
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

    @Test
    fun theOwnPhotoIsChosenFromFilesSavedAndDeleted() {
        // A plain blue 40 by 40 PNG written to a temp file is the photo the picker returns.
        val photo = File.createTempFile("photo", ".png").apply {
            val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val user = api7.contact(1007, 5)!!
        click("Settings")
        waitFor("Display Name")
        compose.onNodeWithContentDescription("contact photo options").performSemanticsAction(SemanticsActions.OnClick)
        click("From Files")
        // Waits until the app has started an activity for a result, which is the document picker.
        assertTrue(waitUntil { shadowOf(app!!.get()).peekNextStartedActivityForResult() != null })
        val picker = shadowOf(app!!.get()).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // Answers the picker with RESULT_OK and the temp file's URI, as a user choosing the file
        // would.
        shadowOf(app!!.get()).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("Save photo?")
        show("67-save-photo")
        click("Save")
        // The stub keeps the picture as Base64 text. Decoding it to a bitmap shows that an image
        // was sent, not that it matches the file.
        assertTrue(waitUntil { user.picture.isNotEmpty() })
        val sent = Base64.getDecoder().decode(user.picture)
        assertTrue(BitmapFactory.decodeByteArray(sent, 0, sent.size) != null)
        assertTrue(waitUntil { compose.onAllNodesWithText("Save photo?").fetchSemanticsNodes().isEmpty() })

        // once the refreshed login says there is a picture, the menu's Delete is enabled
        compose.onNodeWithContentDescription("contact photo options").performSemanticsAction(SemanticsActions.OnClick)
        assertTrue(waitUntil { compose.onAllNodes(hasText("Delete") and isEnabled()).fetchSemanticsNodes().isNotEmpty() })
        compose.onNode(hasText("Delete") and isEnabled()).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Are you sure you want to delete your photo?")
        // The dialog's Delete confirms the deletion, and matching on the dialog ancestor keeps it
        // apart from the menu's Delete.
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        assertTrue(waitUntil { user.picture.isEmpty() })
        // Calls starting with Get are left out, so only the upload and the delete remain, in that
        // order.
        assertEquals(listOf("UpdateContactPicture", "DeleteContactPicture"), calls().filter { it.endsWith("ContactPicture") && !it.startsWith("Get") })
    }

    @Test
    fun bothRingtonesAreSavedAndAHighPriorityToneTheDeviceSilencesPromptsForItsChannelSettings() {
        // the app's channels, the alarm's without its Do-Not-Disturb override (as the user may set it)
        val notifications = AppLauncher.app.getSystemService(NotificationManager::class.java)!!
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        NotificationHelper(AppLauncher.app).createAllChannels()
        val alarm = NotificationChannelDefinitions.Alarm.getChannelId(2, true)
        notifications.getNotificationChannel(alarm).setBypassDnd(false)
        val user = api7.contact(1007, 5)!!
        click("ON")
        waitFor("Chimes")
        click("Chimes")
        // The tone is stored as the ordinal of its NotificationChannelDefinitions entry.
        assertTrue(waitUntil { user.sound == NotificationChannelDefinitions.Chimes.ordinal })
        click("High Priority")
        waitFor("Alarm")
        click("Alarm")
        assertTrue(waitUntil { user.highPrioritySound == NotificationChannelDefinitions.Alarm.ordinal })
        // Exactly these two updates went out, the normal tone first.
        assertEquals(listOf("UpdateContactSound", "UpdateContactHighPrioritySound"), calls().filter { it.startsWith("UpdateContact") })

        // the refreshed login's high-priority tone is checked against Do-Not-Disturb
        val title = AppLauncher.app.getString(com.tallera.common.R.string.do_not_disturb_channel_title)
        waitFor(title)
        show("67-dnd-prompt")
        // The positive button is matched by its string, its click action and its dialog ancestor,
        // so the same text elsewhere is not hit.
        compose.onNode(hasText(AppLauncher.app.getString(com.tallera.common.R.string.do_not_disturb_dialog_positive)) and hasClickAction() and hasAnyAncestor(isDialog()))
            .performSemanticsAction(SemanticsActions.OnClick)
        assertTrue(waitUntil { shadowOf(app!!.get()).peekNextStartedActivity() != null })
        val settings = shadowOf(app!!.get()).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.action)
        // The channel settings screen that opens must be the alarm channel's.
        assertEquals(alarm, settings.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }
}
