/*
 * Drives the signed-in app through composing and sending: new messages from the inbox, from the
 * contacts page and from a shared file, replies that carry a camera photo, a recording or a video,
 * an oversized file that is refused, and long-pressed links in a message. Each test taps through
 * the UI with the helpers of Messaging8Test and Release8AppTest, then reads customer 1008's seeded
 * API data to check what the app sent. Customer 1008 starts with two threads, so a new thread
 * makes the list's size three and is its last entry. Replies all go to thread 11, "Shift change".
 */
package com.tallera.secure68.start

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.net.Uri
import android.provider.MediaStore
import android.content.ClipData
import android.content.Intent
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.util.Base64
import stubs.Api8Message

/** New messages (from the inbox, contacts, a shared file) and message links, from the app's start. */
class NewMessage8Test : Messaging8Test() {
    /**
     * A getter, so each read looks up customer 1008's live thread list again; the tests find each
     * thread the app creates as the last entry of this list.
     */
    private val threads get() = api8.threads.getValue(1008)
    /**
     * The same bytes serve as the camera's photo, the video's frame and the shared file, and the
     * photo tests compare what arrived with them byte for byte.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGM4oaFBEmIY1TCqYfhqAAB8MxgQ+Pjr0gAAAABJRU5ErkJggg==")

    @Test
    fun aNewMessageFromTheInboxStartsAThreadThatOpens() {
        signIn()
        // On the inbox this button opens the new message screen, which waitForNewMessage tells
        // apart from the inbox.
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitForNewMessage()
        compose.onNodeWithText("Message").performTextInput("Please cover bay 4")
        // without a recipient nothing is sent
        compose.onNodeWithContentDescription("Send message").performClick()
        // The refusal comes as a dialog; the typed text survives it, since the message checked
        // below still holds it.
        waitFor("Cannot send message with no contacts selected.")
        compose.onAllNodesWithText("Ok").onFirst().performClick()

        // Select all in the Nurses circle gives the contact list [5, 6] asserted below: 5 is the
        // signed-in user from start(), listed first, then the circle's contact.
        pickContact("Select all", circle = "Nurses")
        // The quotes check that the subject reaches the server and the opened thread's header
        // unchanged.
        compose.onNodeWithText("Subject").performTextInput("Bay \"4\"")
        compose.onNodeWithContentDescription("Toggle high priority").performClick()
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitFor("Attach file")
        compose.onNodeWithText("Attach file").performClick()
        // The picker is answered with a file URI in the cache folder; these text bytes are what
        // the sent attachment must carry.
        answerPicker(Intent().setData(phoneFile("bay4.pdf", "%PDF bay 4 plan".toByteArray())))
        // Sending waits for the Attachment chip, so the message checked below goes out with the
        // file.
        waitUntil { compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Send message").performClick()

        // waitUntil returns false instead of throwing on a timeout, so it is the assertions below
        // that fail a run in which the thread never arrived.
        waitUntil { threads.size == 3 }
        val thread = threads.last()
        assertEquals(listOf("Bay \"4\"", listOf(5, 6)), listOf(thread.subject, thread.contactIds))
        val message = thread.messages.single()
        // After the high priority toggle the stored priority is 2.
        assertEquals(listOf("Please cover bay 4", 2), listOf(message.text, message.priority))
        assertEquals("%PDF bay 4 plan", String(message.attachments.single().bytes))
        // After sending, the app leaves the composer for the new thread, whose header starts with
        // "Subject: ".
        waitFor("Subject: Bay \"4\"") // the new thread opens
        AppLauncher.show("68-17-new-thread")
        // A plain new message must go out through NewThread; a ForwardMessage call would mean it
        // was sent as a forward.
        assertTrue(calls().toString(), "NewThread" in calls() && "ForwardMessage" !in calls())
    }

    @Test
    fun aQuickPhraseIsTheNewMessage() {
        signIn()
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitForNewMessage()
        pickContact("Bob Carter")
        // The chosen phrase fills the message; nothing else is typed before sending.
        compose.onNodeWithContentDescription("Quick phrases").performClick()
        waitFor("In a meeting")
        compose.onNodeWithText("In a meeting").performClick()
        compose.onNodeWithContentDescription("Send message").performClick()

        waitUntil { threads.size == 3 }
        // With Bob Carter picked the contacts are [5, 7]; no subject was typed, so the header
        // below reads "Subject: None".
        assertEquals(listOf(listOf(5, 7), "In a meeting"), listOf(threads.last().contactIds, threads.last().messages.single().text))
        waitFor("Subject: None")
    }

    @Test
    fun theCameraAndTheRecorderEachAttachTheirFile() {
        // Both permissions are granted and a camera is reported before launch, the device state
        // the capture steps below run in.
        shadowOf(AppLauncher.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        shadowOf(AppLauncher.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // Any file the player opens reports a 1000 ms duration and no preparation delay, so the
        // recording can be played back.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) } // plays the recording back
        // The thread's messages list is read at the end, after both replies.
        val shiftChange = threads.first { it.threadId == 11 }
        signIn()
        compose.onNodeWithText("Shift change", substring = true).performClick()
        waitFor("Can you swap Friday?")
        // The photo is written through the URI the app hands the camera; see camera().
        sendReply("Take picture") { camera(png) }
        // The recorder: wait for Record, start and stop at once, then Save attaches the recording.
        sendReply("Record audio") {
            waitUntil { compose.onAllNodesWithContentDescription("Record").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Record").performClick()
            compose.onNodeWithContentDescription("Stop recording").performClick()
            compose.onNodeWithContentDescription("Save").performClick()
        }

        // The last two messages are the photo reply and then the audio reply, in send order, each
        // with exactly one attachment.
        val (photo, audio) = shiftChange.messages.takeLast(2).map { it.attachments.single() }
        // The API stores fileType 1 for the photo and 3 for the recording; the video test expects
        // 2.
        assertEquals(listOf(1, 3), listOf(photo.fileType, audio.fileType))
        assertTrue(png.contentEquals(photo.bytes))
    }

    @Test
    fun aRecordedVideoIsAttached() {
        // Only the camera permission is granted here; no audio is recorded.
        shadowOf(AppLauncher.app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(AppLauncher.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val shiftChange = threads.first { it.threadId == 11 }
        signIn()
        compose.onNodeWithText("Shift change", substring = true).performClick()
        waitFor("Can you swap Friday?")
        sendReply("Take video") {
            // The file's bytes are plain text; the app learns the width, height, duration and
            // frame through MediaMetadataRetriever, which the entries below answer for this file's
            // path.
            camera("video frames".toByteArray()) { file -> // what the phone's decoder reads from it
                listOf(METADATA_KEY_VIDEO_WIDTH to "16", METADATA_KEY_VIDEO_HEIGHT to "16", METADATA_KEY_DURATION to "1000")
                    .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(file.path, key, value) }
                // The frame sits at 500_000 µs, half of the 1000 ms duration, and its bitmap is
                // decoded from the png bytes.
                ShadowMediaMetadataRetriever.addFrame(file.path, 500_000, BitmapFactory.decodeByteArray(png, 0, png.size))
            }
        }
        val video = shiftChange.messages.last().attachments.single()
        // The video goes out with the written bytes unchanged and with fileType 2.
        assertEquals(listOf(2, "video frames"), listOf(video.fileType, String(video.bytes)))
    }

    /** A reply in the open thread with what the add menu's [kind] gives. */
    private fun sendReply(kind: String, capture: () -> Unit) {
        // Looked up here, so the count below is taken on the thread's current list.
        val shiftChange = threads.first { it.threadId == 11 }
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitFor(kind)
        compose.onNodeWithText(kind).performClick()
        // capture answers whatever the chosen menu item started, such as the camera request or the
        // recorder screen.
        capture()
        waitUntil { compose.onAllNodesWithContentDescription("Send message").fetchSemanticsNodes().isNotEmpty() }
        // Counted right before sending, so the wait below looks for exactly one new message.
        val before = shiftChange.messages.size
        compose.onNodeWithContentDescription("Send message").performClick()
        waitUntil { shiftChange.messages.size == before + 1 }
        // The Send button goes away once the composer is empty again; settle then waits for the
        // follow-up calls and spinners to end, so the next reply starts from a quiet screen.
        waitUntil { compose.onAllNodesWithContentDescription("Send message").fetchSemanticsNodes().isEmpty() }
        settle()
    }

    /** A camera app writes into the file the app hands it. */
    private fun camera(bytes: ByteArray, prepare: (File) -> Unit = {}) {
        // The app starts the camera for a result; this takes that request off the queue, so it is
        // answered only once.
        waitUntil { shadowOf(app.get()).peekNextStartedActivityForResult() != null }
        val request = shadowOf(app.get()).nextStartedActivityForResult
        // The app names the file to write into as EXTRA_OUTPUT; the !! fails the test if none is
        // given.
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writing through the content resolver puts the bytes where the app reads them back.
        AppLauncher.app.contentResolver.openOutputStream(output)!!.use { it.write(bytes) }
        // prepare receives the file under cacheDir/attachments named by the URI's last segment, so
        // metadata keyed by that path matches the file the app opens.
        prepare(File(File(AppLauncher.app.cacheDir, "attachments"), output.lastPathSegment!!))
        // RESULT_OK with no data: the result is the written file, not anything in an intent.
        shadowOf(app.get()).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun aFileOverTheSizeLimitIsNotAttached() {
        signIn()
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitForNewMessage()
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitFor("Attach file")
        compose.onNodeWithText("Attach file").performClick()
        // 6 * 1024 * 1024 = 6,291,456 zero bytes; the app shows the size message, and the check
        // below finds no Attachment chip.
        answerPicker(Intent().setData(phoneFile("scan.pdf", ByteArray(6 * 1024 * 1024))))
        waitFor("Attachment(s) exceed max size")
        assertTrue(compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aNewMessageGoesToTheContactsTickedInContacts() {
        signIn()
        drawerTo("Contacts")
        waitFor("Nurses")
        // The All circle, then Bob ticked; the page's New message button opens the composer with
        // him already chosen, so no contacts sheet is used.
        compose.onAllNodesWithText("All").onFirst().performClick()
        compose.onAllNodesWithText("Bob Carter").onFirst().performClick()
        compose.onNodeWithContentDescription("New message").performClick()
        waitFor("Subject")
        compose.onNodeWithText("Message").performTextInput("Gloves are in store 2")
        compose.onNodeWithContentDescription("Send message").performClick()

        waitUntil { threads.size == 3 }
        // [5, 7]: the signed-in user, then Bob Carter.
        assertEquals(listOf(5, 7), threads.last().contactIds)
        assertEquals("Gloves are in store 2", threads.last().messages.single().text)
        waitFor("Subject: None")
    }

    @Test
    fun aSharedFileGoesOutInANewMessage() {
        // The setup of start(), done by hand, because this launch uses a share intent instead of
        // the launcher intent.
        promptedBefore()
        register(account("1008.1.CD34"))
        DataAccess.Config().currentLicense = "1008.1.CD34"
        val photo = phoneFile("wound.png", png)
        // An ACTION_SEND aimed at MainActivity, with the file as ClipData as a sharing app hands
        // it over; the app opens the composer with the file attached.
        app = launch(Intent(Intent.ACTION_SEND).setClassName(AppLauncher.app, MainActivity::class.java.name)
            .setType("image/png").apply { clipData = ClipData.newRawUri("", photo) })
        waitFor("Subject")
        pickContact("Ann Baker")
        AppLauncher.show("68-17-shared-file")
        compose.onNodeWithContentDescription("Send message").performClick()

        waitUntil { threads.size == 3 }
        val attachment = threads.last().messages.single().attachments.single()
        // The attachment keeps the shared file's name, gets fileType 1, and its bytes match.
        assertEquals(listOf("wound.png", 1), listOf(attachment.name, attachment.fileType))
        assertTrue(png.contentEquals(attachment.bytes))
        waitFor("Subject: None")
    }

    @Test
    fun messageLinksCallMailAndBrowse() {
        // CALL_PHONE is granted, the state in which the number's action is expected to be a direct
        // ACTION_CALL.
        shadowOf(AppLauncher.app).grantPermissions(Manifest.permission.CALL_PHONE)
        val shiftChange = threads.first { it.threadId == 11 }
        // Three messages from contact 6, 1 ms apart and about a second in the past, so the link
        // ends up as the newest; each is marked read by 5.
        listOf("555-123-4567", "ann@example.com", "www.example.org").forEachIndexed { i, text ->
            shiftChange.messages += Api8Message(api8.newId(), 6, text, 1, System.currentTimeMillis() - 1_000L + i).apply { readBy += 5 }
        }
        signIn()
        compose.onNodeWithText("Shift change", substring = true).performClick()
        waitFor("555-123-4567") // the inbox row shows the latest message too
        // Drains the activities started so far, so each later call returns only what one
        // long-press started.
        startedActivities()
        val opened = listOf("555-123-4567", "ann@example.com", "www.example.org").map { text ->
            compose.onNodeWithText(text).performTouchInput { longClick() }
            AppLauncher.idle()
            // last() takes the newest started activity; its data is compared as a string.
            startedActivities().last().let { it.action to it.data.toString() }
        }
        assertEquals(listOf(Intent.ACTION_CALL to "tel:555-123-4567", Intent.ACTION_VIEW to "mailto:ann@example.com",
            Intent.ACTION_VIEW to "http://www.example.org"), opened)
    }
}
