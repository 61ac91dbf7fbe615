/*
 * Covers the settings screen of an API 9 account. Each test opens one setting, enters values, and
 * checks both the app's validation messages and the user fields the server stores afterwards.
 * openSetting bundles start(), the drawer and the row's click. save() and type() act on the last
 * matching node, because the dialog's nodes come after those of the settings list beneath it.
 * Rejected input is shown to send no update request: its method name is absent from calls(). Some
 * tests reach Views outside Compose (RecyclerView, NumberPicker) by walking the windows' view
 * trees, and drive them through their adapter or listener.
 */
package com.tallera.secure70.start

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.NumberPicker
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import com.tallera.secure70.screens.settings.dialogs.quickPhrases.IPhraseTouchHelperAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import stubs.api9
import stubs.quickPhrases
import stubs.uploadedPictures

/** Settings of an API 9 account, from the app's start. */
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
        // Emptying the field checks that an empty name is refused.
        field.performTextReplacement("")
        compose.onNodeWithText("Save").performClick()
        assertShown("Display name cannot be empty")
        // The empty name is refused in the app: no update request is sent.
        assertTrue("UpdateContactName" !in calls())

        field.performTextReplacement("Terry User")
        compose.onNodeWithText("Save").performClick()
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.name == "Terry User" })
        assertShown("Terry User")
        // Waits until GetLoginInfo is the later of the two calls; last throws if neither has been
        // made yet, and the assertion below repeats the check for a clear failure.
        waitUntil { calls().last { it == "UpdateContactName" || it == "GetLoginInfo" } == "GetLoginInfo" }
        assertEquals("GetLoginInfo", calls().last { it == "UpdateContactName" || it == "GetLoginInfo" })
    }

    /**
     * shows is text that proves the setting's dialog has opened; most dialogs have a Save button.
     */
    private fun openSetting(row: String, shows: String = "Save") {
        start()
        assertShown("Shift change")
        drawerTo("Settings")
        assertShown(row)
        // the row's own click, wherever the list has scrolled it
        compose.onAllNodesWithText(row).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        assertShown(shows)
    }

    /**
     * onLast picks the dialog's Save over any Save behind it.
     */
    private fun save() = compose.onAllNodesWithText("Save").onLast().performClick()

    /**
     * The field is found by its label text, and its last match is the dialog's copy; its whole
     * content is replaced.
     */
    private fun type(label: String, text: String) = compose.onAllNodesWithText(label).onLast().performTextReplacement(text)

    @Test
    fun theEmailIsCheckedThenChanged() {
        openSetting("Email")
        val field = compose.onAllNodes(hasSetTextAction()).onLast()
        field.performTextReplacement("not-an-email")
        save()
        assertShown("Email is invalid")
        // A malformed address is refused before any request.
        assertTrue("UpdateContactEmail" !in calls())

        field.performTextReplacement("terry@example.com")
        save()
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.email == "terry@example.com" })
        assertShown("terry@example.com")
    }

    @Test
    fun thePhoneNumberIsChanged() {
        openSetting("Phone Number")
        // performTextInput appends to the field's content, so the exact match below expects the
        // field to start empty.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("5551234")
        save()
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.phoneNumber == "5551234" })
        assertShown("5551234")
    }

    @Test
    fun thePasswordIsChangedOnceRetypedTheSame() {
        openSetting("Password")
        // Matches start()'s default password.
        type("Old Password", "secret")
        type("New password", "fresh1")
        type("Retype new password", "fresh2")
        save()
        assertShown("New passwords do not match.")
        // Dismisses the mismatch message so the form can be edited again.
        compose.onAllNodesWithText("Ok").onFirst().performClick()

        type("Retype new password", "fresh1")
        save()
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.password == "fresh1" })
        // The new password is also kept in the app's locally stored account, not only on the
        // server.
        assertTrue(waitUntil { DataAccess.Config().getAccount(licence)!!.password == "fresh1" })
    }

    @Test
    fun aPasscodeIsSetOnceRetypedTheSame() {
        openSetting("Passcode")
        type("New passcode", "4321")
        type("Retype new passcode", "4322")
        save()
        assertShown("New passcodes do not match.")
        compose.onAllNodesWithText("Ok").onFirst().performClick()
        // Mismatched passcodes send no request.
        assertTrue("ValidatePasscode" !in calls())

        type("Retype new passcode", "4321")
        save()
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.passcode == "4321" })
        // The dialog closes once the server has the new passcode.
        assertTrue(waitUntil { !isShown("Edit Passcode") })
    }

    @Test
    fun anotherThemeColourIsSaved() {
        openSetting("Theme color")
        // the colour circles of the dialog, the current one first
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[1].performClick()
        save()
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.themeColor == 1 })
        // A theme change is followed by a fresh GetLoginInfo.
        assertTrue(waitUntil { "GetLoginInfo" == calls().last { it == "UpdateContactTheme" || it == "GetLoginInfo" } })
    }

    /**
     * Counts the nodes showing the user's photo; zero means no photo is shown.
     */
    private fun photos() = compose.onAllNodesWithContentDescription("Contact image").fetchSemanticsNodes().size

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoFromTheGalleryIsSavedShownAndDeleted() {
        // A 40x40 solid blue PNG in a temp file stands for the gallery's pick.
        val photo = File.createTempFile("photo", ".png").apply {
            val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val user = stub.api9.user(1009, "user")!!
        val app = start()
        assertShown("Shift change")
        drawerTo("Settings")
        assertShown("Display Name")
        assertEquals(0, photos())
        compose.onNodeWithContentDescription("Change photo").performClick()
        assertShown("Access gallery")
        compose.onNodeWithText("Access gallery").performClick()
        // The gallery choice starts an activity for a result; peek leaves it in the record for the
        // read below.
        assertTrue(waitUntil { shadowOf(app.get()).peekNextStartedActivityForResult() != null })
        val picker = shadowOf(app.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Returns the file's URI as the picker's result, completing the pick without any other
        // app.
        shadowOf(app.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertShown("Save photo?")
        compose.onAllNodesWithText("Save").onLast().performClick()

        // uploadedPictures is keyed by the user object fetched before start.
        assertTrue(waitUntil { uploadedPictures[user] != null })
        val saved = uploadedPictures.getValue(user)
        // decodeByteArray gives null for bytes that are not an image, so the upload must be a
        // decodable picture.
        assertTrue(BitmapFactory.decodeByteArray(saved, 0, saved.size) != null)
        // the login info that follows carries the photo's hash: the header fetches and shows it
        assertTrue(waitUntil { !isShown("Save photo?") && photos() > 0 })
        // dropWhile skips every call before the first UpdateContactPicture, so GetLoginInfo must
        // come after the upload.
        assertTrue("GetLoginInfo" in calls().dropWhile { it != "UpdateContactPicture" })
        // Contact 5 is the user's own contact (start's default).
        assertTrue(stub.requests.any { "GetContactPicture/5/" in it })

        compose.onNodeWithContentDescription("Change photo").performClick()
        assertShown("Delete Photo")
        compose.onNodeWithText("Delete Photo").performClick()
        assertShown("Are you sure you want to delete your photo?")
        compose.onNodeWithText("Delete").performClick()
        // Deleting clears the server's picture for the user.
        assertTrue(waitUntil { uploadedPictures[user] == null })
        assertTrue(waitUntil { photos() == 0 })
    }

    /**
     * The text of the user's quick phrases on the server, in stored order.
     */
    private fun phrases() = stub.api9.quickPhrases.getValue(stub.api9.user(1009, "user")!!).map { it.text }

    /**
     * One delete button per listed phrase.
     */
    private fun deleteButtons() = compose.onAllNodesWithContentDescription("Delete quick phrase").fetchSemanticsNodes().size

    /**
     * Depth-first search that returns the first RecyclerView found, or null.
     */
    private fun View.recyclerView(): RecyclerView? =
        this as? RecyclerView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).recyclerView() } }

    @Test
    fun quickPhrasesAreAddedEditedReorderedAndDeleted() {
        // This dialog is recognised by its new-phrase field instead of a Save button.
        openSetting("Quick phrases", shows = "New quick phrase")
        assertShown("On my way", "Call me back")

        compose.onNodeWithText("New quick phrase").performTextInput("Running late")
        compose.onNodeWithContentDescription("Add quick phrase").performClick()
        // A new phrase goes to the front of the list.
        assertTrue(waitUntil { phrases() == listOf("Running late", "On my way", "Call me back") })
        assertTrue(waitUntil { deleteButtons() == 3 })

        // Tapping a phrase opens its edit dialog with Cancel and Save.
        compose.onNodeWithText("On my way").performClick()
        assertShown("Cancel")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("On my way now")
        compose.onAllNodesWithText("Save").onLast().performClick()
        assertTrue(waitUntil { "On my way now" in phrases() })
        assertTrue(waitUntil { !isShown("Cancel") && isShown("On my way now") })

        // The delete button is picked by its sibling showing the phrase.
        compose.onNode(hasContentDescription("Delete quick phrase") and hasAnySibling(hasText("Call me back"))).performClick()
        assertShown("Are you sure you want to delete this quick phrase?")
        compose.onNodeWithText("Delete").performClick()
        assertTrue(waitUntil { phrases() == listOf("Running late", "On my way now") })
        assertTrue(waitUntil { !isShown("Call me back") })

        // a drag moves the first row down one place, as the touch helper reports it; Save sends the order
        val list = AppLauncher.windows().firstNotNullOf { it.recyclerView() }
        (list.adapter as IPhraseTouchHelperAdapter).onItemMove(0, 1)
        // Save appears once the order has changed.
        assertShown("Save")
        compose.onAllNodesWithText("Save").onLast().performClick()
        // The first row moved down one place: 0 to 1 swaps the two phrases.
        assertTrue(waitUntil { phrases() == listOf("On my way now", "Running late") })
    }

    @Test
    fun theComposerOffersTheQuickPhrases() {
        start()
        assertShown("Shift change")
        // Opens the first thread whose text contains the title.
        compose.onAllNodesWithText("Shift change", substring = true).onFirst().performClick()
        assertShown("Type your message")
        val field = compose.onNodeWithText("Type your message").fetchSemanticsNode().boundsInRoot
        val buttons = compose.onAllNodes(hasClickAction())
        // With the message field empty, the first clickable node to its right that overlaps it
        // vertically is the quick-phrase button (see clickSend); if none is found the index is -1
        // and the lookup fails.
        buttons[buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= field.right && it.boundsInRoot.top < field.bottom && it.boundsInRoot.bottom > field.top }].performClick()

        assertShown("Call me back")
        // the list slides open
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Call me back").performClick()
        // A picked phrase is placed in the message field.
        assertTrue(waitUntil { compose.onAllNodes(hasSetTextAction() and hasText("Call me back")).fetchSemanticsNodes().isNotEmpty() })
    }

    /**
     * Collects every NumberPicker depth-first in child order.
     */
    private fun View.numberPickers(): List<NumberPicker> =
        if (this is NumberPicker) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).numberPickers() } }.orEmpty()

    @Test
    fun theNotificationIntervalIsKeptWithinItsLimits() {
        openSetting("Notification Interval")
        // The first two pickers in tree order are taken as minutes and seconds; fewer than two
        // throws.
        val (minutes, seconds) = AppLauncher.windows().flatMap { it.numberPickers() }
        // Calls the picker's listener as a user's scroll would, with the old value first; the
        // picker's own value is left unchanged.
        fun pick(picker: NumberPicker, value: Int) = shadowOf(picker).onValueChangeListener.onValueChange(picker, picker.value, value)

        // 0 minutes and 10 seconds give 10 seconds, under the 15-second floor.
        pick(minutes, 0)
        pick(seconds, 10)
        save()
        assertShown("Notification interval cannot be less than 15 seconds")
        compose.onAllNodesWithText("Ok").onLast().performClick()
        // With the seconds left at 10 this asks for 730 seconds, which is refused with a message
        // containing "is not allowed".
        pick(minutes, 12)
        save()
        assertShown("is not allowed")
        compose.onAllNodesWithText("Ok").onLast().performClick()
        // Neither refused value reached the server.
        assertTrue("UpdateContactIntervalSeconds" !in calls())

        pick(minutes, 2)
        pick(seconds, 30)
        save()
        // 2 minutes and 30 seconds are stored as 150 seconds and shown as 02:30.
        assertTrue(waitUntil { stub.api9.user(1009, "user")!!.intervalSeconds == 150 })
        assertShown("02:30")
    }
}
