/*
 * Drives the API 8 settings screens and checks each change two ways: on the screen, and on the
 * server's record of the user (`user.profile`) or its list of call names (`calls()`). Each test
 * starts the app as "user", usually through `openSettings`, and moves through Compose dialogs with
 * `click`, `waitFor` and `waitUntil` from the base class. Private helpers handle what plain
 * Compose matching can't reach. `pick` and `pickers` turn the interval's NumberPickers. `recycler`
 * finds the quick phrases' RecyclerView. `phrases` reads the server's phrases in their stored
 * order. The ringtone tests call `playableRingtones` before the app starts, so the notification
 * settings can preview every channel's sound.
 */
package com.tallera.secure68.account

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.compose.ui.test.hasContentDescription
import com.tallera.common.theme.ThemeOptions
import com.tallera.secure68.screens.settings.dialogs.quickPhrases.QuickPhrasesAdapter
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.Locale
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.messaging.RemoteMessage
import com.tallera.common.enums.NotificationChannelDefinitions
import com.tallera.secure.firebase.MsmFirebaseMessagingService
import com.tallera.secure.firebase.NotificationHelper
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.Api8Message
import stubs.profile

/** Settings, quick phrases, availability, ringtones and pushes of an API 8 account. */
class Settings8Test : Account8AppTest() {
    /** The text field of the dialog over the settings. */
    private val dialogField get() = compose.onAllNodes(hasSetTextAction()).onLast()

    /** Opens the dialog of the settings row [row] (null: the one open), saves [text] in it and waits for the settings to show it. */
    private fun edit(row: String?, text: String) {
        // A null row means the dialog is still open, for instance after a rejected save. Waiting
        // for "Save" makes sure the dialog's field exists before its text is replaced.
        row?.let { click(it); waitFor("Save") }
        dialogField.performTextReplacement(text)
        click("Save")
        // The dialog closes only on a successful save. Without this wait, `waitFor(text)` could
        // match the text still sitting in the dialog's own field, instead of the settings row.
        waitUntil { compose.onAllNodesWithText("Save").fetchSemanticsNodes().isEmpty() }
        waitFor(text)
    }

    /** MediaPlayer.create finds the ringtones the notification settings preview. */
    private fun playableRingtones() = NotificationChannelDefinitions.values().forEach {
        // The sound's resource address inside the app's package, one for each channel definition.
        val sound = "android.resource://${AppLauncher.app.packageName}/${it.soundResource}"
        // Registers media info (duration 1000 ms, no preparation delay) for that address, so a
        // player created for it has known media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), ShadowMediaPlayer.MediaInfo(1000, 0))
    }

    @Test
    fun nameNumberAndEmailAreChangedAndShownAfterTheRefresh() {
        openSettings()
        click("Display Name")
        waitFor("Save")
        // An empty display name is refused with a message and the dialog stays open, so
        // `edit(null, …)` goes on in the same dialog.
        dialogField.performTextReplacement("")
        click("Save")
        waitFor("Display name cannot be empty")
        edit(null, "Terry User")
        edit("Phone Number", "555 0100")

        click("Email")
        waitFor("Save")
        dialogField.performTextReplacement("terry@")
        click("Save")
        waitFor("Email is invalid")
        edit(null, "terry@example.com")
        // The server's user holds all three new values, not only the screen.
        assertEquals(listOf("Terry User", "555 0100", "terry@example.com"), listOf(user.name, user.phoneNumber, user.profile.email))
        AppLauncher.show("68-9-settings")
        // Of the update calls and the login-info fetches, the last is `GetLoginInfo`. The values
        // shown therefore come from a refresh made after the last update.
        assertEquals("GetLoginInfo", calls().last { it.startsWith("UpdateContact") || it == "GetLoginInfo" })
    }

    /** Turns the [index]th NumberPicker on the screen to [value], as a swipe on it does (with its listener). */
    private fun pick(index: Int, value: Int) {
        // Collects the pickers of every window in depth-first order, because the dialog is a
        // window of its own. Index 0 sets the minutes and index 1 the seconds: 1 and 30 give
        // "01:30", and the server stores 90.
        val pickers = AppLauncher.windows().flatMap { pickers(it) }
        // `setValueInternal` with `true` notifies the value-change listener, which
        // `NumberPicker.setValue` doesn't. Without it, the dialog would never learn the new value.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(pickers[index], value, true)
    }

    private fun pickers(view: View): List<NumberPicker> = when (view) {
        is NumberPicker -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { pickers(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theIntervalThemeAndBackgroundAreSaved() {
        openSettings()
        click("Notification Interval")
        waitFor("Save")
        // 0 minutes and 10 seconds is 10 s, below the 15-second floor, so Save shows an error that
        // "Ok" dismisses.
        pick(0, 0)
        pick(1, 10)
        click("Save")
        waitFor("Notification interval cannot be less than 15 seconds")
        compose.onAllNodesWithText("Ok")[0].performClick()
        pick(0, 1)
        pick(1, 30)
        click("Save")
        waitFor("01:30")
        assertEquals(90, user.profile.intervalSeconds)

        click("Theme color")
        waitFor("Save")
        // The third clickable node inside the dialog. The test expects it to store theme colour 2.
        compose.onAllNodes(hasAnyAncestor(isDialog()) and hasClickAction())[2].performClick()
        click("Save")
        waitUntil { user.profile.themeColor == 2 }
        assertEquals(2, user.profile.themeColor)
        // the dialog closes once the login info is fetched again: the light/dark choice sends the colour it holds
        waitUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }

        // The light/dark dropdown. The colour chosen above must still be 2 afterwards.
        compose.onAllNodes(hasClickAction() and hasContentDescription("Toggle dropdown")).onFirst().performClick()
        waitFor("Dark")
        click("Dark")
        waitUntil { user.profile.themeLight == ThemeOptions.Dark.ordinal }
        assertEquals(listOf(2, ThemeOptions.Dark.ordinal), listOf(user.profile.themeColor, user.profile.themeLight))
    }

    @Test
    fun aPhotoIsChosenSavedAndDeleted() {
        // A 40×40 blue PNG in a temporary file, to serve as the chosen photo.
        val photo = File.createTempFile("photo", ".png").apply {
            val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val app = start()
        waitFor("Shift change")
        drawerTo("Settings")
        waitFor("Change your password")
        click("...")
        click("Choose photo")
        // "Choose photo" starts a document picker for a result. The test answers it with the
        // file's URI, as a picker would.
        val picker = shadowOf(app.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(app.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("Save photo?")
        click("Save")
        waitUntil { user.picture.isNotEmpty() }
        gone("Save photo?")
        // The server's picture is Base64 (flags 0, the default) of bytes that decode to a bitmap.
        assertTrue(BitmapFactory.decodeByteArray(Base64.decode(user.picture, 0), 0, Base64.decode(user.picture, 0).size) != null)

        click("...")
        click("Delete photo")
        waitFor("Are you sure you want to delete your photo?")
        click("Delete")
        waitUntil { user.picture.isEmpty() }
        // Dropping the `Get…` calls leaves only the changes, in the order they were made: one
        // upload, then one delete.
        assertEquals(listOf("UpdateContactPicture", "DeleteContactPicture"), calls().filter { it.endsWith("ContactPicture") && !it.startsWith("Get") })
    }

    @Test
    fun quickPhrasesAreAddedDeletedReorderedAndEdited() {
        openSettings()
        click("Quick phrases")
        waitFor("Running late")
        // Types into the new-phrase field, then taps the add button. The phrase goes to the end of
        // the order.
        compose.onNodeWithText("New quick phrase").performTextReplacement("Back in 5")
        compose.onAllNodes(hasClickAction() and hasContentDescription("Add quick phrase")).onFirst().performClick()
        waitUntil { "Back in 5" in phrases() }
        // the new phrase's row, once the field is cleared
        waitUntil { compose.onAllNodesWithText("Back in 5").fetchSemanticsNodes().any { SemanticsProperties.EditableText !in it.config } }
        // The new phrase has the highest order, so it comes last.
        assertEquals(listOf("Running late", "Call me back", "In a meeting", "Back in 5"), phrases())

        // The first delete button belongs to the first row, "Running late".
        compose.onAllNodes(hasContentDescription("Delete quick phrase") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Are you sure you want to delete this quick phrase?")
        click("Delete")
        gone("Running late")
        assertEquals(listOf("Call me back", "In a meeting", "Back in 5"), phrases())
        assertTrue(31 !in user.profile.phrases.map { it.responseId })

        // a drag of the first row below the second, then Save sends the new order
        (AppLauncher.windows().firstNotNullOf { recycler(it) }.adapter as QuickPhrasesAdapter).onItemMove(0, 1)
        // Save appears only once the order has changed. Moving 0 to 1 turns [Call me back, In a
        // meeting, Back in 5] into [In a meeting, Call me back, Back in 5].
        waitUntil { compose.onAllNodesWithText("Save").fetchSemanticsNodes().isNotEmpty() }
        click("Save")
        waitUntil { phrases()[0] == "In a meeting" }
        assertEquals(listOf("In a meeting", "Call me back", "Back in 5"), phrases())

        // Reopens the dialog to edit a phrase in place.
        click("Quick phrases")
        waitFor("Call me back")
        // the rows are Compose views in a RecyclerView in the dialog: they are tapped through their click actions
        compose.onNodeWithText("Call me back").performSemanticsAction(SemanticsActions.OnClick)
        waitUntil { compose.onAllNodesWithText("Save").fetchSemanticsNodes().isNotEmpty() }
        // The last text field on screen is the edit dialog's, above the list.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("Call me later")
        compose.onAllNodes(hasText("Save") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitUntil { "Call me later" in phrases() }
        assertEquals(listOf("In a meeting", "Call me later", "Back in 5"), phrases())
    }

    /**
     * Depth-first search like `pickers`, stopping at the first RecyclerView found.
     */
    private fun recycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { recycler(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Sorted by `orderId`, so the list shows the server's order rather than its storage order.
     */
    private fun phrases() = user.profile.phrases.sortedBy { it.orderId }.map { it.text }

    @Test
    fun theAwayMessageTurnsNotificationsOffUntilTheyAreTurnedOn() {
        Locale.setDefault(Locale.KOREA) // the away times still go out in the server's own format
        playableRingtones()
        start()
        waitFor("Shift change")
        // "ON" is the notification state on the inbox, and tapping it opens the notification
        // settings.
        click("ON")
        waitFor("Notification Settings")
        // The first toggle turns notifications off, which offers the away messages.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        waitFor("In surgery")
        click("In surgery")
        click("Update")
        // Saving the away message also turns notifications off on the server, and the inbox then
        // shows "OFF".
        assertTrue(waitUntil { user.profile.disableNotifications })
        assertEquals("In surgery", user.profile.awayMessage)
        waitFor("OFF")
        AppLauncher.show("68-10-away")

        click("OFF")
        waitFor("Notification Settings")
        // Toggling again turns notifications back on, which flips the inbox to "ON".
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        waitUntil { !user.profile.disableNotifications }
        waitFor("ON")
    }

    @Test
    fun theRingtonesOfBothPrioritiesAreSaved() {
        playableRingtones()
        start()
        waitFor("Shift change")
        click("ON")
        waitFor("Chimes")
        click("Chimes")
        // The server stores each sound as the ordinal of its channel definition.
        waitUntil { user.profile.sound == NotificationChannelDefinitions.Chimes.ordinal }
        click("High Priority")
        waitFor("Alarm")
        click("Alarm")
        waitUntil { user.profile.highPrioritySound == NotificationChannelDefinitions.Alarm.ordinal }
        assertEquals(NotificationChannelDefinitions.Alarm.ordinal, user.profile.highPrioritySound)
        // Each choice sends only its own update, in the order the choices were made.
        assertEquals(listOf("UpdateContactSound", "UpdateContactHighPrioritySound"), calls().filter { it.startsWith("UpdateContact") })
    }

    @Test
    fun aHighPriorityToneTheDeviceSilencesPromptsForTheChannelSettings() {
        // Set on the server before the start, so the account's high-priority tone is the alarm
        // from the first login.
        user.profile.highPrioritySound = NotificationChannelDefinitions.Alarm.ordinal
        val notifications = AppLauncher.app.getSystemService(NotificationManager::class.java)!!
        // With policy access granted and the alarm channel not bypassing Do Not Disturb, the start
        // is expected to show the channel prompt.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        // the app's channels, the high-priority alarm's without its Do-Not-Disturb override (as the user may set it)
        NotificationHelper(AppLauncher.app).createAllChannels()
        // The same channel id is expected in the settings intent below.
        val alarm = NotificationChannelDefinitions.Alarm.getChannelId(2, true)
        notifications.getNotificationChannel(alarm).setBypassDnd(false)
        val app = start()
        waitFor(AppLauncher.app.getString(com.tallera.common.R.string.do_not_disturb_channel_title))
        AppLauncher.show("68-11-dnd-prompt")
        // Only the dialog's positive button, not other nodes with the same text.
        compose.onNode(hasText(AppLauncher.app.getString(com.tallera.common.R.string.do_not_disturb_dialog_positive)) and hasClickAction() and hasAnyAncestor(isDialog()))
            .performSemanticsAction(SemanticsActions.OnClick)
        // The settings screen starts asynchronously after the tap.
        waitUntil { shadowOf(app.get()).peekNextStartedActivity() != null }
        val settings = shadowOf(app.get()).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(NotificationChannelDefinitions.Alarm.getChannelId(2, true), settings.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }

    @Test
    fun aNewMessagePushIsNotifiedRefreshesTheInboxAndItsTapOpensTheThread() {
        val app = start()
        waitFor("Fire drill")
        // Lets the start's calls finish before the server's thread changes, so a late refresh
        // can't overwrite the change.
        settle()
        val fireDrill = api8.threads.getValue(1008).first { it.threadId == 12 }
        // Adds a new message to thread 12 on the server, as if it had just arrived.
        val message = Api8Message(api8.newId(), 7, "Drill moved to 4 pm", 2, System.currentTimeMillis())
        fireDrill.messages += message
        // Delivers the push straight to the messaging service. Its `msgID` carries the message id,
        // which the posted notification is looked up by below.
        Robolectric.buildService(MsmFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("stand-in@fcm").setData(mapOf("type" to "NewMessageNotification", "License" to "1008.1.CD34",
                "threadID" to "12", "msgID" to "${message.messageId}", "priority" to "2", "sound" to "alarm",
                "message" to "Drill moved to 4 pm")).build()
        )
        waitFor("Drill moved to 4 pm") // the inbox's latest message
        val posted = shadowOf(AppLauncher.app.getSystemService(NotificationManager::class.java)).getNotification(message.messageId)
        // Hands the notification's content intent to the running activity, as a tap on it would.
        app.newIntent(shadowOf(posted.contentIntent).savedIntent)
        waitFor("Drill at 3 pm today") // the thread, with its earlier message
    }
}
