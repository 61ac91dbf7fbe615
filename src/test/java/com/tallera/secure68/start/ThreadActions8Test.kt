/*
 * Exercises the "Shift change" thread and the inbox beyond plain reading and replying: a
 * high-priority reply with a file, an attachment opened in a viewer, messages completed, deleted,
 * undeleted and forwarded, paging of older threads and messages, a whole thread forwarded, a
 * private reply to a group member, and sends refused after a contact leaves. Each test signs in
 * through Messaging8Test, works the UI, then checks customer 1008's seeded data and the names of
 * the API calls made. Thread 11 starts with three messages, the first carrying a PDF rota, and a
 * photo whose thumbnail has to load before "Attachment" names the rota alone.
 */
package com.tallera.secure68.start

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.Api8Attachment
import stubs.Api8Message
import stubs.Api8Thread

/** The thread and inbox jobs Threads8Test leaves out, from the app's start. */
class ThreadActions8Test : Messaging8Test() {
    /**
     * A getter, so every read finds the thread as the app's calls have left it.
     */
    private val shiftChange get() = api8.threads.getValue(1008).first { it.threadId == 11 }

    /** The thread, once its photo's thumbnail is in (till then the photo shows as a plain "Attachment"). */
    private fun openShiftChange() {
        compose.onNodeWithText("Shift change", substring = true).performClick()
        waitFor("Can you swap Friday?")
        // Until the thumbnail arrives two nodes are described exactly "Attachment", and the
        // single-node finders used by the tests fail on more than one match.
        waitUntil { compose.onAllNodesWithContentDescription("Attachment thumbnail").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aHighPriorityReplyCarriesTheChosenFile() {
        signIn()
        openShiftChange()
        // The reply checked below carries priority 2 after this toggle.
        compose.onNodeWithContentDescription("Toggle high priority").performClick()
        compose.onNodeWithContentDescription("Open more options").performClick()
        compose.onNodeWithText("Attach file").performClick()
        answerPicker(Intent().setData(phoneFile("handover.pdf", "%PDF handover notes".toByteArray())))
        // The Send button shows once the picked file is in the composer.
        waitUntil { compose.onAllNodesWithContentDescription("Send message").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Message").performTextInput("Notes attached")
        compose.onNodeWithContentDescription("Send message").performClick()

        // Three seeded messages plus the reply.
        waitUntil { shiftChange.messages.size == 4 }
        val reply = shiftChange.messages.last()
        assertEquals(listOf("Notes attached", 2), listOf(reply.text, reply.priority))
        assertEquals(listOf("handover.pdf", "%PDF handover notes"), reply.attachments.single().let { listOf(it.name, String(it.bytes)) })
        // Two plain attachments, the rota and the new file; the photo shows as a thumbnail.
        waitUntil { compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().size == 2 }
        AppLauncher.show("68-16-priority-attachment-reply")
    }

    @Test
    fun anAttachmentShowsItsThumbnailAndOpensInAViewer() {
        // A viewer is registered for ACTION_VIEW of application/pdf with the default category, so
        // the app's view intent resolves to an activity.
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.View")
        shadowOf(AppLauncher.app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(AppLauncher.app.packageManager).addIntentFilterForActivity(viewer,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataType("application/pdf"); addCategory(Intent.CATEGORY_DEFAULT) })
        signIn()
        openShiftChange()
        // Once the thumbnail is fetched, the one node described "Attachment" is the rota, not the
        // photo.
        waitUntil { "GetAttachmentThumbnail" in calls() } // ward.png's thumbnail
        compose.onNodeWithContentDescription("Attachment").performClick()

        waitUntil { shadowOf(AppLauncher.app).peekNextStartedActivity() != null }
        // Throws with the screen text when the wait ran out and no activity was started.
        val view = shadowOf(AppLauncher.app).nextStartedActivity ?: throw AssertionError(AppLauncher.screenText())
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf"), listOf(view.action, view.type))
        // The intent's data is a URI the test reads through the content resolver; its bytes must
        // be the rota's.
        val content = AppLauncher.app.contentResolver.openInputStream(view.data!!)!!.use { String(it.readBytes()) }
        assertEquals("%PDF-1.4 rota for May", content)
    }

    @Test
    fun selectedMessagesAreCompletedDeletedAndUndeleted() {
        signIn()
        openShiftChange()
        val rota = shiftChange.messages.first()
        // Long-pressing the rota's attachment selects its message and brings up the actions.
        compose.onNodeWithContentDescription("Attachment").performTouchInput { longClick() }
        compose.onNodeWithText("Complete").performClick()
        // 5 is the signed-in contact.
        waitUntil { 5 in rota.completedBy }
        waitFor("Completed")

        compose.onNodeWithContentDescription("Attachment").performTouchInput { longClick() }
        compose.onNodeWithText("Delete").performClick()
        // Deleting asks for confirmation first.
        compose.onNodeWithText("OK").performClick()
        waitUntil { 5 in rota.deletedBy }
        waitFor("Undelete")
        compose.onNodeWithText("Undelete").performClick()
        waitUntil { rota.deletedBy.isEmpty() }
        // The thread's messages are back after the undelete.
        waitFor("Can you swap Friday?")
        assertTrue(calls().toString(), calls().containsAll(listOf("MarkAsComplete", "DeleteMessages", "UndeleteMessages")))

        // forwarded, the message's text and file go to a new message
        compose.onNodeWithContentDescription("Attachment").performTouchInput { longClick() }
        compose.onNodeWithText("Forward").performClick()
        // Forwarding opens a composer with an "FW:" subject, the message's text and its file.
        waitFor("FW:")
        waitFor("Can you swap Friday?")
        waitUntil { compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().size)
    }

    @Test
    fun aFileWithAHashInItsNameIsForwarded() {
        val rota = shiftChange.messages.first()
        // Renames the rota to "rota #2.pdf" and keeps its id, type, bytes and thumbnail, so the
        // forward must carry a '#' in a file name, which in a URI starts a fragment.
        rota.attachments[0] = rota.attachments[0].let { Api8Attachment(it.attachId, "rota #2.pdf", it.fileType, it.bytes, it.thumbnail) }
        signIn()
        openShiftChange()
        compose.onNodeWithContentDescription("Attachment").performTouchInput { longClick() }
        compose.onNodeWithText("Forward").performClick()
        waitFor("FW:")
        waitUntil { compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().isNotEmpty() }
        // The one file still reaches the composer despite the '#'.
        assertEquals(1, compose.onAllNodesWithContentDescription("Attachment").fetchSemanticsNodes().size)
    }

    @Test
    fun olderMessagesAndThreadsLoadPageByPage() {
        val now = System.currentTimeMillis()
        // Each note goes to the front: it = 0 puts id 90, "Older note 60" there, and it = 59 ends
        // with id 31, "Older note 1" at index 0, so the thread holds 63 messages.
        repeat(60) { shiftChange.messages.add(0, Api8Message(90 - it, 6, "Older note ${60 - it}", 1, now - 10_000_000L + it)) }
        // Threads "Rota week 0" to "Rota week 51" (ids 300 to 351), one message each, a minute
        // apart going back from 20,000 s before now, so week 51 is the oldest and the inbox holds
        // 54 threads.
        repeat(52) { n ->
            api8.threads.getValue(1008) += Api8Thread(300 + n, "Rota week $n", 0, 6, listOf(5, 6)).apply {
                messages += Api8Message(400 + n, 6, "Week $n", 1, now - 20_000_000L - n * 60_000L)
            }
        }
        signIn()
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(49)
        // Index 53 is the 54th thread and can be scrolled to only once all threads are in the
        // list, so the scroll is retried until it succeeds.
        waitUntil { runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(53) }.isSuccess }
        waitFor("Rota week 51")
        // At least two GetThreads calls show the threads were fetched in more than one request.
        assertTrue(calls().toString(), calls().count { it == "GetThreads" } >= 2)

        // Back to the top, where the "Shift change" row is.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)
        openShiftChange()
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(49)
        // 63 messages make 62 the last index, where the oldest, "Older note 1", is reached.
        waitUntil { runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(62) }.isSuccess }
        waitFor("Older note 1")
    }

    @Test
    fun aForwardedThreadTakesItsTextAndFileToTheChosenContact() {
        signIn()
        // Long-pressing the inbox row offers actions on the whole thread.
        compose.onNodeWithText("Shift change", substring = true).performTouchInput { longClick() }
        compose.onNodeWithText("Forward").performClick()
        // the thread's two files can't both go: the user picks the rota
        waitFor("Continue")
        // once the photo shows its thumbnail, the rota is the one plain "Attachment"
        waitUntil { compose.onAllNodesWithContentDescription("Attachment thumbnail").fetchSemanticsNodes().isNotEmpty() }
        // The first plain "Attachment" is the rota.
        compose.onAllNodesWithContentDescription("Attachment").onFirst().performClick()
        compose.onNodeWithText("Continue").performClick()
        pickContact("Bob Carter")
        AppLauncher.show("68-16-forward-thread")
        compose.onNodeWithContentDescription("Send message").performClick()

        waitUntil { "ForwardMessage" in calls() && api8.threads.getValue(1008).size == 3 }
        val forward = api8.threads.getValue(1008).last()
        // [5, 7]: the signed-in user and Bob Carter.
        assertEquals(listOf(5, 7), forward.contactIds)
        assertTrue(forward.messages.single().text, forward.messages.single().text.startsWith("FW:"))
        assertEquals("%PDF-1.4 rota for May", String(forward.messages.single().attachments.single().bytes))
        // The header of the thread the forward created.
        waitFor("Subject: Forward") // the new thread opens
    }

    @Test
    fun aGroupMemberGetsAPrivateReply() {
        signIn()
        compose.onNodeWithText("Fire drill", substring = true).performClick()
        waitFor("Drill at 3 pm today")
        waitUntil { compose.onAllNodesWithText("B").fetchSemanticsNodes().isNotEmpty() } // the avatar, once the contacts are in
        // Tapping the member's avatar offers the private reply.
        compose.onNodeWithText("B").performClick()
        compose.onNodeWithText("Reply to Bob Carter").performClick()
        // The composer opens with "FW:" and the group message's text, which the sent message is
        // checked to contain.
        waitFor("FW:")
        compose.onNodeWithContentDescription("Send message").performClick()

        waitUntil { api8.threads.getValue(1008).size == 3 }
        val reply = api8.threads.getValue(1008).last()
        assertEquals(listOf(5, 7), reply.contactIds)
        assertTrue(reply.messages.single().text, "Drill at 3 pm today" in reply.messages.single().text)
        // Exactly one NewThread: the private reply starts one fresh thread.
        assertEquals(1, calls().count { it == "NewThread" })
        waitFor("Subject: Forward")
    }

    @Test
    fun messagesToAContactWhoLeftAreRefused() {
        signIn()
        compose.onNodeWithContentDescription("Open more options").performClick()
        waitForNewMessage()
        pickContact("Ann Baker")
        compose.onNodeWithText("Message").performTextInput("Are you in today?")
        // Lets the composer's loading finish before Ann is removed, so only the send meets her
        // absence.
        settle()
        // Removing her from customer 1008's users makes the send below name a contact the API no
        // longer has.
        api8.users.getValue(1008).removeIf { it.userName == "ann" } // Ann leaves
        compose.onNodeWithContentDescription("Send message").performClick()
        // a code the message handler knows: its own dialog, with Ok only
        waitFor("New thread called with no contacts or no names that match MSM contacts.")
        settle()
        AppLauncher.show("68-16-new-thread-refused")
        // This dialog offers no Retry.
        assertTrue(compose.onAllNodesWithText("Retry").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Ok").performClick()
        // Still only the two seeded threads: nothing was created.
        assertEquals(2, api8.threads.getValue(1008).size)

        // Back to the inbox, run on the UI thread through the back dispatcher.
        compose.runOnUiThread { app.get().onBackPressedDispatcher.onBackPressed() }
        openShiftChange()
        compose.onNodeWithText("Message").performTextInput("Still on for Friday?")
        compose.onNodeWithContentDescription("Send message").performClick()
        // a code it leaves to the app's handler: Retry or go to the accounts
        waitFor("Reply failed. The recipients are no longer registered.")
        settle()
        AppLauncher.show("68-16-reply-refused")
        compose.onNodeWithText("Retry").assertExists()
        // The refused reply leaves the thread at its three seeded messages.
        assertEquals(3, shiftChange.messages.size)
    }
}
