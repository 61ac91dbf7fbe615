/*
 * Drives new messages of a signed-in API 9 account that go to a role or carry attachments, and
 * checks the stub's threads, thread roles, thread types and uploaded files. selectRole and
 * sendToLee hold the shared steps of reaching a role's new-message screen and of addressing a
 * searched contact. Several tests open the screen's more-options menu to attach, capture or
 * record, and answer the started activity through Robolectric's activity shadow. A refusal is
 * checked by its on-screen message and by the absence of a NewThread call. An accepted send is
 * checked by waiting for a third thread for user 1009.
 */
package com.tallera.secure70.start

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.tallera.common.enums.FileTypes
import org.robolectric.annotation.GraphicsMode
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonPrimitive
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.api9
import stubs.extras

/** New messages to roles and with attachments of an API 9 account, from the app's start. */
class NewThread70Test : Release70Test() {
    private val application get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Read again on each call, so waits see threads the app creates.
     */
    private fun threads() = stub.api9.threads.getValue(1009)

    /** Opens the roles screen and selects the role [name] by its icon. */
    private fun selectRole(name: String) {
        assertShown("Shift change")
        drawerTo("Roles")
        assertShown(name)
        // the role's row in the list (the drawer, off the screen, and My Roles list the user's roles too)
        val row = compose.onAllNodesWithText(name, useUnmergedTree = true).fetchSemanticsNodes().last { it.boundsInRoot.left >= 0 }.boundsInRoot
        val buttons = compose.onAllNodes(hasClickAction())
        // The role's icon is the first clickable node that lies wholly left of the row and
        // overlaps it vertically. For example, a row at x 120 spanning y 400..480 picks a button
        // at x 16..104 and y 420..460.
        buttons[buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0 && it.boundsInRoot.right <= row.left && it.boundsInRoot.top < row.bottom && it.boundsInRoot.bottom > row.top }].performClick()
        // The New message button is waited for, because it only appears once a role is selected.
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("New message").fetchSemanticsNodes().isNotEmpty() })
        compose.onNodeWithContentDescription("New message").performClick()
        assertShown("Type your message")
        leftTheInbox()
    }

    @Test
    fun aNewMessageToARoleGoesWithSubjectHighPriorityAndReplyMode() {
        start()
        selectRole("Lab Desk")
        compose.onNodeWithText("Subject").performTextInput("Centrifuge")
        compose.onNodeWithText("REPLY MODE").performClick()
        assertShown("Sender")
        // Sender can appear on more than one node once reply mode opens, so the last one is
        // tapped.
        compose.onAllNodesWithText("Sender").onLast().performClick()
        compose.onNodeWithContentDescription("Toggle high priority").performClick()
        // the message is a quick phrase: the round button right of the empty message field opens them
        val field = compose.onNode(hasSetTextAction() and hasText("Type your message")).fetchSemanticsNode().boundsInRoot
        // The quick-phrase button is the first clickable node that starts at or right of the
        // field's right edge and overlaps it vertically.
        compose.onAllNodes(hasClickAction()).let { buttons ->
            buttons[buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= field.right && it.boundsInRoot.top < field.bottom && it.boundsInRoot.bottom > field.top }].performClick()
        }
        assertShown("Call me back")
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Call me back").performClick()
        // The chosen phrase must fill the message field before send is pressed.
        assertTrue(waitUntil { compose.onAllNodes(hasSetTextAction() and hasText("Call me back")).fetchSemanticsNodes().isNotEmpty() })
        clickSend("Call me back")

        assertTrue(waitUntil { threads().size == 3 })
        val thread = threads().last()
        // Expected values: subject Centrifuge, role 2 recorded for the thread, priority 2 after
        // the high-priority toggle, and thread type 1 after Sender is chosen as reply mode.
        assertEquals(listOf("Centrifuge", listOf(2), 2, 1),
            listOf(thread.subject, stub.api9.extras.threadRoles[thread.threadId], thread.messages.single().priority, stub.api9.extras.threadTypes[thread.threadId]))
        assertEquals("Call me back", thread.messages.single().text)
        assertShown("Subject: Centrifuge")
    }

    @Test
    fun aMessageToTheSendersOwnRoleIsRefused() {
        start()
        selectRole("Charge Nurse")
        // Tapping the user's name opens a popup of roles. The role inside it is chosen by its
        // OnClick semantics action, which does not depend on where the popup is drawn.
        compose.onNodeWithText("Test User").performClick()
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Contact").fetchSemanticsNodes().isNotEmpty() })
        compose.onNode(hasText("Charge Nurse") and hasClickAction() and hasAnyAncestor(isPopup())).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Type your message").performTextInput("Anyone free?")
        clickSend("Anyone free?")
        // The sending role and the addressed role are the same here, so the app must refuse the
        // message before any NewThread call.
        assertShown("You may not send a message to your current role.")
        assertTrue("NewThread" !in calls())
    }

    @Test
    fun moreRecipientsThanTheGroupAllowsAreRefused() {
        // Lowers the group's limit to one contact before start, so two recipients exceed it.
        stub.api9.extras.config["MaxContactsPerThread"] = JsonPrimitive(1)
        start()
        assertShown("Shift change")
        compose.onNodeWithContentDescription("Open more options").performClick()
        assertShown("Type your message")
        leftTheInbox()
        for (name in listOf("Lee Lab", "Pat Porter")) {
            // The search field is cleared before each name so the two queries are not joined. Only
            // the word before the first space is typed.
            compose.onAllNodesWithText("Search").onFirst().performTextClearance()
            compose.onAllNodesWithText("Search").onFirst().performTextInput(name.substringBefore(' '))
            assertShown(name)
            compose.onAllNodesWithText(name).onLast().performClick()
        }
        // the message field comes back once the search field loses the focus
        compose.onNodeWithText("Subject").performTextInput("Both")
        assertShown("Type your message")
        compose.onNodeWithText("Type your message").performTextInput("Two of you.")
        clickSend("Two of you.")
        assertShown("Maximum number of contacts per thread reached.")
        assertTrue("NewThread" !in calls())
    }

    @Test
    fun aSharedFileAndAPickedFileAreUploadedAfterSendingAndAFileOverTheLimitIsRefused() {
        // Three cache files: a small PDF to share, a 6 MiB file of zeros that must be refused, and
        // a small PDF to pick.
        val pdf = File(application.cacheDir, "scan.pdf").apply { writeBytes("%PDF-1.4 scan".toByteArray()) }
        val big = File(application.cacheDir, "big.pdf").apply { writeBytes(ByteArray(6 * 1024 * 1024)) }
        val picked = File(application.cacheDir, "note.pdf").apply { writeBytes("%PDF-1.4 note".toByteArray()) }
        fun uri(file: File) = Uri.fromFile(file)
        promptedBefore()
        register(account(licence))
        DataAccess.Config().currentLicense = licence
        // The app starts from a SEND intent whose clip data carries the first file, as when
        // another app shares a file into it.
        app = AppLauncher.launch(Intent(Intent.ACTION_SEND).setClassName(AppLauncher.app, MainActivity::class.java.name)
            .setType("application/pdf").apply { clipData = ClipData.newRawUri("", uri(pdf)) })
        assertShown("Type your message")
        leftTheInbox()
        // The shared file must show as an attachment before any picking.
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().isNotEmpty() })

        val activity = app!!.get()
        for (file in listOf(big, picked)) {
            // the button opens the menu once its closing (after the last pick) has ended
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodesWithContentDescription("Open more options").onLast().performClick()
            compose.mainClock.advanceTimeBy(1_000)
            // The file name and the screen text form the failure message, which shows which pick
            // failed.
            assertTrue("${file.name}\n${AppLauncher.screenText()}", waitUntil { compose.onAllNodes(hasText("Attach file") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() })
            compose.onNode(hasText("Attach file") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            // The pick starts an activity for result, which the shadow records. The test then
            // answers it with the file's URI instead of a real picker.
            assertTrue(waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
            val pick = shadowOf(activity).nextStartedActivityForResult
            // The picker must offer images, video, PDF and audio, in that order.
            assertEquals(listOf("image/*", "video/*", "application/pdf", "audio/*"), pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri(file)))
            if (file == big) {
                // refused; its message lies over the add button until dismissed
                assertShown("Attachment(s) exceed max size")
                compose.onNodeWithText("Dismiss").performClick()
            }
        }
        // Two attachments are expected: the shared scan and the picked note. The big file adds
        // none.
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().size == 2 })

        sendToLee("Scans", "Scans attached.")

        assertTrue(waitUntil { threads().size == 3 })
        assertShown("Subject: Scans")
        val sent = stub.api9.extras.attachments.getValue(threads().last().messages.single().messageId)
        // Uploads follow the send, so the test waits for every file's bytes before comparing the
        // names and contents in order.
        assertTrue(waitUntil { sent.all { it.bytes != null } })
        assertEquals(listOf("scan.pdf", "note.pdf"), sent.map { it.name })
        assertArrayEquals(pdf.readBytes(), sent[0].bytes)
        assertArrayEquals(picked.readBytes(), sent[1].bytes)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoFromTheCameraOverTheLimitIsShrunkBeforeItIsUploaded() {
        // Sets AttachmentSize to 1 before start. The photo below is made larger than 1024 * 1024
        // bytes, and the upload must come out no larger than that.
        stub.api9.extras.config["AttachmentSize"] = JsonPrimitive(1)
        // Grants the camera permission and reports a camera feature, so Take picture can start a
        // capture intent.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        start()
        assertShown("Shift change")
        compose.onNodeWithContentDescription("Open more options").performClick()
        assertShown("Type your message")
        leftTheInbox()
        compose.onAllNodesWithContentDescription("Open more options").onLast().performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNode(hasText("Take picture") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

        val activity = app!!.get()
        assertTrue(waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // the camera writes a 2.5 MB picture where the app asked
        val output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The photo is written where the app asked, at the part of EXTRA_OUTPUT's path after
        // /cache/, resolved against the cache directory.
        val photo = File(application.cacheDir, output.path!!.substringAfter("/cache/"))
        // Seeded random opaque pixels, 900 x 900 of them. Such noise barely compresses, so the
        // lossless PNG stays above 1024 * 1024 bytes, as the next line asserts.
        val noise = java.util.Random(7).let { random -> IntArray(900 * 900) { random.nextInt() or 0xFF000000.toInt() } }
        photo.outputStream().use { Bitmap.createBitmap(noise, 900, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(photo.length() > 1024 * 1024)
        // RESULT_OK with an empty intent is what a camera returns after writing to EXTRA_OUTPUT.
        // The app then has to read the file itself.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Attachment", substring = true).fetchSemanticsNodes().isNotEmpty() })

        sendToLee("Gel", "The gel.")

        assertTrue(waitUntil { threads().size == 3 })
        assertShown("Subject: Gel")
        val sent = stub.api9.extras.attachments.getValue(threads().last().messages.single().messageId).single()
        assertTrue(waitUntil { sent.bytes != null })
        // The uploaded bytes must be non-empty and no more than 1024 * 1024. The actual size
        // becomes the failure message.
        assertTrue("${sent.bytes!!.size}", sent.bytes!!.size in 1..1024 * 1024)
        assertEquals(FileTypes.PHOTO.ordinal, sent.fileType)
    }

    @Test
    fun theVideoAndAudioLaunchersAskTheCameraAndTheRecorder() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        start()
        assertShown("Shift change")
        compose.onNodeWithContentDescription("Open more options").performClick()
        assertShown("Type your message")
        leftTheInbox()
        val activity = app!!.get()
        // Each pass reopens the more-options menu and lets a second of test-clock time pass before
        // and after the tap, as the attachment test does.
        for (item in listOf("Take video", "Record audio")) {
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodesWithContentDescription("Open more options").onLast().performClick()
            compose.mainClock.advanceTimeBy(1_000)
            assertTrue(waitUntil { compose.onAllNodes(hasText(item) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() })
            compose.onNode(hasText(item) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            if (item == "Take video") {
                // Only Take video starts another activity. Its output URI must use the
                // com.tallera.secure.provider authority, and the capture is then answered as
                // cancelled.
                assertTrue(waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
                val capture = shadowOf(activity).nextStartedActivityForResult.intent
                assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
                assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java).toString().startsWith("content://com.tallera.secure.provider/"))
                shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, Intent())
            }
        }
        // the recorder's own dialog (no other app)
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Record").fetchSemanticsNodes().isNotEmpty() })
    }

    /** Addresses the new message to Lee Lab, found by the search, and sends it with [subject] and [text]. */
    private fun sendToLee(subject: String, text: String) {
        // Typing the first name filters the contacts. The last node reading the full name is the
        // result that gets tapped.
        compose.onAllNodesWithText("Search").onFirst().performTextInput("Lee")
        assertShown("Lee Lab")
        compose.onAllNodesWithText("Lee Lab").onLast().performClick()
        compose.onNodeWithText("Subject").performTextInput(subject)
        assertShown("Type your message")
        compose.onNodeWithText("Type your message").performTextInput(text)
        clickSend(text)
    }
}
