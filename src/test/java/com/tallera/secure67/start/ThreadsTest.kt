/*
 * Drives a signed-in API 7 account's inbox and open threads: deleting and undeleting threads,
 * starting, forwarding and replying, and attaching files from a picker, the camera and the audio
 * recorder. Before each test, the account is registered and launched until the Rounds thread
 * shows. send() locates the send button by where it sits and not by its label, then invokes its
 * click action directly. Each test then reads the api7 thread data to check what reached the
 * server, including members, message text and Base64 attachment content. The capture tests feed
 * Robolectric shadows with the results a picker or camera would return.
 */
package com.tallera.secure67.start

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.content.FileProvider
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Base64
import org.robolectric.Shadows.shadowOf

/** Inbox threads and new messages of a signed-in API 7 account, from the app's start. */
class ThreadsTest : Release7Test() {

    /**
     * JUnit runs this after Release7Test's prompted(), so the Compose clock is already manual
     * here.
     */
    @Before
    fun signedIn() {
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")
    }

    /** The round send button right of the message field holding [message]. */
    private fun send(message: String) {
        settle()
        // The field is found by its current text, because the message field has no separate label
        // once text is in it.
        val field = compose.onNode(hasSetTextAction() and hasText(message, substring = true)).fetchSemanticsNode().boundsInRoot
        // The send button is the clickable, non-text node whose vertical center lies within the
        // field's height and whose left edge is at or past the field's right edge. The rightmost
        // one wins.
        compose.onAllNodes(hasClickAction() and !hasSetTextAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.center.y in field.top..field.bottom && it.boundsInRoot.left >= field.right }
            .maxBy { it.boundsInRoot.right }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    @Test
    fun aSwipedThreadIsDeletedAndTheSnackbarUndeletesIt() {
        val rounds = api7.threads.getValue(1007).first { it.subject == "Rounds" }
        // The swipe ends 2000 px past the row's left edge, so it goes far enough to count as a
        // delete.
        compose.onNodeWithText("Subject: Rounds").performTouchInput { swipeLeft(startX = right, endX = left - 2000f) }
        settle()
        waitFor("Are you sure you want to delete the selected thread?")
        click("Ok")
        // Contact 5 is the signed-in user, so deleting marks the thread only for that user.
        assertTrue(waitUntil { 5 in rounds.deletedBy })
        waitFor("Undelete thread")
        compose.onNodeWithText("Subject: Rounds").assertDoesNotExist()

        click("Undelete thread")
        assertTrue(waitUntil { 5 !in rounds.deletedBy })
        waitFor("Subject: Rounds")
        show("67-inbox-undeleted")
    }

    @Test
    fun aNewMessageNeedsARecipientThenStartsAThreadThatOpens() {
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitFor("Search Contacts")
        compose.onNode(hasSetTextAction() and hasText("Message")).performTextInput("Lunch at noon?")
        send("Lunch at noon?")
        waitFor("Cannot send message with no contacts selected.")
        click("Ok")
        // The missing-recipient check is made in the app, so no NewThread request may have been
        // sent.
        assertTrue("NewThread" !in calls())

        compose.onAllNodesWithText("Search Contacts").onFirst().performTextInput("Amy")
        waitFor("Amy Nurse")
        show("67-new-message-search")
        compose.onAllNodesWithText("Amy Nurse").onFirst().performSemanticsClick()
        // The quotes check that the subject reaches the server unchanged.
        compose.onNode(hasSetTextAction() and hasText("Subject")).performTextInput("Lunch \"now\"")
        send("Lunch at noon?")

        assertTrue(waitUntil { api7.threads.getValue(1007).any { it.subject == "Lunch \"now\"" } })
        val thread = api7.threads.getValue(1007).first { it.subject == "Lunch \"now\"" }
        // The creator (5) comes first, followed by the picked contact, Amy (6).
        assertEquals(listOf(5, 6), thread.members.map { it.contactId })
        assertTrue(waitUntil { compose.onAllNodes(hasText("Lunch at noon?") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() })
        show("67-new-thread")
    }

    @Test
    fun aNewThreadTheServerRefusesShowsTheRefusalAndStartsNothing() {
        // the administrator lowered the contacts per thread after the app signed in: the server refuses what the app allows
        api7.maxContactsPerThread = 1
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitFor("Search Contacts")
        compose.onNode(hasSetTextAction() and hasText("Message")).performTextInput("Handover at 7")
        listOf("Amy" to "Amy Nurse", "Bob" to "Bob Doctor").forEach { (typed, name) ->
            compose.onAllNodesWithText("Search Contacts").onFirst().performTextClearance()
            compose.onAllNodesWithText("Search Contacts").onFirst().performTextInput(typed)
            waitFor(name)
            compose.onAllNodesWithText(name).onFirst().performSemanticsClick()
        }
        compose.onNode(hasSetTextAction() and hasText("Subject")).performTextInput("Handover")
        send("Handover at 7")

        waitFor("NewThread exceeded contacts allowed")
        show("67-new-thread-refused")
        click("Ok")
        assertTrue(waitUntil { compose.onAllNodesWithText("NewThread exceeded contacts allowed").fetchSemanticsNodes().isEmpty() })
        // The thread count is unchanged from the start, which shows the refused thread was never
        // created.
        assertEquals(3, api7.threads.getValue(1007).size)
    }

    @Test
    fun aForwardedPhotoGoesToTheNewThreadWithItsContent() {
        val photo = api7.threads.getValue(1007).first { it.subject == "Wound photo" }.messages.single().attachments.single()
        // a long press selects the inbox row; the menu's Forward takes the whole thread
        val row = compose.onNodeWithText("Subject: Wound photo")
        // The long press is done by hand because autoAdvance is off: the clock must pass the
        // long-press timeout while the finger is down.
        row.performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_000)
        row.performTouchInput { up() }
        settle()
        click("Forward")
        waitFor("Search Contacts")
        // the single photo is added to the new message once its thumbnail is in
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Attachment thumbnail").fetchSemanticsNodes().isNotEmpty() })
        compose.onAllNodesWithText("Search Contacts").onFirst().performTextInput("Bob")
        waitFor("Bob Doctor")
        compose.onAllNodesWithText("Bob Doctor").onFirst().performSemanticsClick()
        // the subject comes prefilled; typing there leaves the search, which brings the message field back
        compose.onNode(hasSetTextAction() and hasText("Subject")).performTextInput("dressing")
        settle()
        show("67-forward")
        // The message field holds the prefilled forward text starting with "FW:", so the send
        // button is located by that text.
        send("FW:")

        // The forward is the fourth thread, so the count waits for it to be stored.
        assertTrue(waitUntil { "ForwardMessage" in calls() && api7.threads.getValue(1007).size == 4 })
        val forwarded = api7.threads.getValue(1007).last()
        assertEquals(listOf(5, 7), forwarded.members.map { it.contactId })
        assertTrue(forwarded.messages.single().text.startsWith("FW:"))
        val copy = forwarded.messages.single().attachments.single()
        // The copy must carry the photo's content and not only its name.
        assertEquals(listOf(photo.name, photo.file), listOf(copy.name, copy.file))
        show("67-forwarded")
    }

    @Test
    fun replyToASenderOfAGroupThreadStartsAThreadWithThemAlone() {
        compose.onNodeWithText("Subject: Shift swap").performClick()
        waitFor("Can anyone take Friday?")
        // the sender's avatar (drawn once the contacts are in) opens the reply menu
        waitFor("B")
        compose.onAllNodesWithText("B").onFirst().performClick()
        settle()
        click("Reply to Bob Doctor")
        waitFor("Search Contacts")
        waitFor("Bob Doctor")
        send("FW:")

        assertTrue(waitUntil { api7.threads.getValue(1007).size == 4 })
        val reply = api7.threads.getValue(1007).last()
        assertEquals(listOf(5, 7), reply.members.map { it.contactId })
        // The text is passed as the failure message, so a wrong reply shows what was sent.
        assertTrue(reply.messages.single().text, reply.messages.single().text.startsWith("FW:") && "Can anyone take Friday?" in reply.messages.single().text)
    }

    @Test
    fun aReplyCarriesTheFilePickedWithItsContent() {
        // Robolectric's MIME map starts empty, so "pdf" is registered for the picked file's type
        // to be found.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        val rounds = api7.threads.getValue(1007).first { it.subject == "Rounds" }
        compose.onNodeWithText("Subject: Rounds").performClick()
        waitFor("Room 4 needs a check")
        compose.onAllNodesWithContentDescription("Open more options").onFirst().performClick()
        waitFor("Attach file")
        click("Attach file")
        // the picker hands over a file on the phone
        assertTrue(waitUntil { shadowOf(app!!.get()).peekNextStartedActivityForResult() != null })
        val picker = shadowOf(app!!.get()).nextStartedActivityForResult.intent
        val plan = File(AppLauncher.app.cacheDir, "plan.pdf").apply { writeBytes("%PDF room 4 plan".toByteArray()) }
        // The result is returned for the picker's own intent, with a file Uri in the cache folder.
        shadowOf(app!!.get()).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(plan)))
        settle()
        compose.onNode(hasSetTextAction()).performTextInput("Plan attached")
        send("Plan attached")

        assertTrue(calls().toString(), waitUntil { "ReplyThread" in calls() && rounds.messages.last().text == "Plan attached" })
        val sent = rounds.messages.last().attachments.single()
        // The attachment travels as Base64, so decoding it must give back the exact bytes written.
        assertEquals(listOf("plan.pdf", "%PDF room 4 plan"), listOf(sent.name, String(Base64.getDecoder().decode(sent.file))))
        show("67-reply-attachment")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo's thumbnail is decoded by ImageDecoder
    fun theCameraTheVideoAndTheAudioRecorderEachAttachTheirFileToAReply() {
        // FileProvider keeps the roots of an earlier test's data folder: this test has its own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Without these permissions and the camera feature, the add menu would not offer capture.
        shadowOf(AppLauncher.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        shadowOf(AppLauncher.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // Every recording is reported as 1000 ms long, so the recorder can play it back before
        // Save.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) } // plays the recording back
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGM4oaFBEmIY1TCqYfhqAAB8MxgQ+Pjr0gAAAABJRU5ErkJggg==")
        val rounds = api7.threads.getValue(1007).first { it.subject == "Rounds" }
        compose.onNodeWithText("Subject: Rounds").performClick()
        waitFor("Room 4 needs a check")

        // a camera app writes into the file the app hands it
        val camera = { bytes: ByteArray, prepare: (File) -> Unit ->
            assertTrue(waitUntil { shadowOf(app!!.get()).peekNextStartedActivityForResult() != null })
            val request = shadowOf(app!!.get()).nextStartedActivityForResult.intent
            val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            AppLauncher.app.contentResolver.openOutputStream(output)!!.use { it.write(bytes) }
            prepare(File(File(AppLauncher.app.cacheDir, "attachments"), output.lastPathSegment!!))
            shadowOf(app!!.get()).receiveResult(request, Activity.RESULT_OK, null)
        }
        // camera() writes the bytes into the EXTRA_OUTPUT Uri the app handed over. It then lets
        // prepare work on the matching file under cache/attachments and answers RESULT_OK with no
        // data.
        replyWith("Take picture", "Room 4 now") { camera(png) {} }
        replyWith("Take video", "Walkthrough") {
            // The metadata is keyed by the file's path, which is what the app's retriever opens.
            camera("video frames".toByteArray()) { file -> // what the phone's decoder reads from it
                listOf(METADATA_KEY_VIDEO_WIDTH to "16", METADATA_KEY_VIDEO_HEIGHT to "16", METADATA_KEY_DURATION to "1000")
                    .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(file.path, key, value) }
                // The frame is at 500_000 microseconds, which is half of the reported 1000 ms
                // duration.
                ShadowMediaMetadataRetriever.addFrame(file.path, 500_000, BitmapFactory.decodeByteArray(png, 0, png.size))
            }
        }
        replyWith("Record audio", "Listen") {
            assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Record").fetchSemanticsNodes().isNotEmpty() })
            // The three buttons are pressed in order, with a settle after each so the next button
            // appears.
            listOf("Record", "Stop recording", "Save").forEach { compose.onNodeWithContentDescription(it).performClick(); settle() }
        }
        assertTrue(waitUntil { rounds.messages.last().text == "Listen" })
        // These are the last three messages, in send order: photo, video and audio.
        val (photo, video, audio) = rounds.messages.takeLast(3).map { it.attachments.single() }
        // The three kinds must arrive with file types 1, 2 and 3 in that order.
        assertEquals(listOf(1, 2, 3), listOf(photo.fileType, video.fileType, audio.fileType))
        assertEquals("video frames", String(Base64.getDecoder().decode(video.file)))
        assertTrue(png.contentEquals(Base64.getDecoder().decode(photo.file)))
        show("67-camera-recorder")
    }

    /** A reply [text] in the open thread with what the add menu's [kind] gives. */
    private fun replyWith(kind: String, text: String, capture: () -> Unit) {
        // More than one node has this description in an open thread, so the first one is used.
        compose.onAllNodesWithContentDescription("Open more options").onFirst().performClick()
        waitFor(kind)
        click(kind)
        capture()
        settle()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        send(text)
        // The sent text must appear outside the input field, which shows the reply landed in the
        // thread.
        assertTrue(waitUntil { compose.onAllNodes(hasText(text) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() })
    }

    /**
     * Unlike the shared click(), this presses the node itself, with a settle before and after.
     */
    private fun androidx.compose.ui.test.SemanticsNodeInteraction.performSemanticsClick() {
        settle()
        performClick()
        settle()
    }
}
