/*
 * Tests actions in and around message threads: replies sent as a role and with priority, server
 * errors on a reply, selection actions on messages, attachments, forwarding, paging and replies to
 * one group member. open() starts the app, opens a thread by subject, waits for one of its
 * messages and then calls leftTheInbox() before the test goes on. thread() reads a thread of
 * customer 1009 straight from the stub, so a test can check or change server state in place.
 * screen() joins the recorded calls with the screen text for use as a failure message.
 */
package com.tallera.secure70.start

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performScrollToIndex
import java.time.Instant
import stubs.Api9Message
import stubs.Api9Thread
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.tallera.secure.start.AppLauncher
import org.robolectric.Shadows.shadowOf
import stubs.api9
import stubs.extras

/** Actions inside a thread of an API 9 account, from the app's start. */
class Thread70Test : Release70Test() {
    /**
     * getValue throws if the stub has no threads for 1009, and first throws once the id is gone,
     * as after the purge in the reply test.
     */
    private fun thread(id: Int) = stub.api9.threads.getValue(1009).first { it.threadId == id }

    private fun screen() = "${calls()}\n${AppLauncher.screenText()}"

    private fun open(subject: String, message: String) {
        start()
        assertShown(subject)
        // Substring matching with onFirst picks the first node that contains the subject.
        compose.onAllNodesWithText(subject, substring = true).onFirst().performClick()
        assertShown(message)
        leftTheInbox()
    }

    @Test
    fun aReplyGoesAsARoleWithHighPriorityUnlessTheUserLeftTheRole() {
        open("Shift change", "Can you cover bed 4 tonight?")
        compose.onNodeWithText("Test User").performClick()
        // Waits for the popup's Contact entries to appear before clicking in it.
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Contact").fetchSemanticsNodes().isNotEmpty() })
        // hasAnyAncestor(isPopup()) restricts the match to the popup, and the click is sent as a
        // semantics action on that node.
        compose.onNode(hasText("Charge Nurse") and hasClickAction() and hasAnyAncestor(isPopup())).performSemanticsAction(SemanticsActions.OnClick)
        // Test User leaving the screen shows that the sender was switched to the role.
        assertTrue(screen(), waitUntil { !isShown("Test User") })
        compose.onNodeWithContentDescription("Toggle high priority").performClick()
        compose.onNodeWithText("Type your message").performTextInput("On my way.")
        clickSend("On my way.")

        assertTrue(waitUntil { thread(100).messages.size == 2 })
        val reply = thread(100).messages.last()
        // Expected values: the text, priority 2 after the high-priority toggle, and role id 1
        // recorded for the message in extras.messageRoles.
        assertEquals(listOf("On my way.", 2, 1), listOf(reply.text, reply.priority, stub.api9.extras.messageRoles[reply.messageId]))
        assertShown("High Priority")

        // the server refuses a reply as a role the user no longer fills
        stub.api9.extras.roles.first { it.roleId == 1 }.members -= 5
        compose.onNodeWithText("Type your message").performTextInput("Still here.")
        clickSend("Still here.")
        assertShown("You have not been assigned to a shift with this role.")
        // The refused reply adds nothing on the stub: the thread still holds the original message
        // and the first reply.
        assertEquals(2, thread(100).messages.size)
        compose.onNodeWithText("Ok").performClick()

        // an empty reply is not sent: the round button opens the quick phrases instead
        compose.onNodeWithText("Still here.").performTextClearance()
        // Pressing the round button with empty text opens the quick phrases instead of sending.
        clickSend("")
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Clear quick phrases").fetchSemanticsNodes().isNotEmpty() })
        // Two ReplyThread calls, the accepted reply and the refused one; the empty press made
        // none.
        assertEquals(2, calls().count { it == "ReplyThread" })
    }

    @Test
    fun aReplyToAThreadTheServerNoLongerHasShowsTheServersReason() {
        open("Lab results", "Yes, all normal.")
        // the thread is purged on the server: the message error handler leaves its code to the app's default dialog
        stub.api9.threads.getValue(1009).removeIf { it.threadId == 101 }
        compose.onNodeWithText("Type your message").performTextInput("Thanks.")
        clickSend("Thanks.")
        assertShown("There was no object associated with the ID found.")
        assertTrue("ReplyThread" in calls())
        compose.onNodeWithText("Ok").performClick()
        // Waits on the start of the error text for the dialog to close.
        assertTrue(waitUntil { !isShown("There was no object associated") })
    }

    @Test
    fun selectedMessagesAreCompletedDeletedAndUndeleted() {
        open("Lab results", "Yes, all normal.")
        // A long click selects the message and brings up the selection actions.
        compose.onNodeWithText("Yes, all normal.", substring = true).performTouchInput { longClick() }
        assertShown("Complete")
        compose.onNodeWithText("Complete").performClick()
        // Thread 101 holds "Are the results in?" at index 0 and the long-clicked reply at index 1.
        assertTrue(waitUntil { thread(101).messages[1].completed })
        assertShown("Completed")

        compose.onNodeWithText("Are the results in?", substring = true).performTouchInput { longClick() }
        assertShown("Delete")
        compose.onNodeWithText("Delete").performClick()
        assertShown("Are you sure want to delete this message?")
        compose.onNodeWithText("OK").performClick()
        // Deleting records 5 in the message's deletedBy set on the stub rather than removing it,
        // and hides it on screen. Both are awaited in one condition.
        assertTrue(waitUntil { 5 in thread(101).messages[0].deletedBy && !isShown("Are the results in?") })

        assertShown("Undelete")
        compose.onNodeWithText("Undelete").performClick()
        assertShown("Are the results in?")
        // Undelete empties deletedBy again.
        assertTrue(thread(101).messages[0].deletedBy.isEmpty())

        // a selected message is forwarded into a new message
        compose.onNodeWithText("Yes, all normal.", substring = true).performTouchInput { longClick() }
        assertShown("Forward")
        compose.onNodeWithText("Forward").performClick()
        assertShown("FW: From: Lee Lab")
    }

    @Test
    fun anAttachmentShowsItsThumbnailOpensInAViewerAndTheMessageShowsItsDetails() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val viewer = ComponentName("test.viewer", "test.viewer.View")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
        open("Lab results", "Yes, all normal.")
        // A plain tap, not a long click, opens the message's details.
        compose.onNodeWithText("Yes, all normal.", substring = true).performClick()
        assertShown("Message Details")
        assertTrue(calls().contains("GetMessageInfos"))
        // this.app is the test's activity controller, not the local Application named app. Back is
        // dispatched on the UI thread through the activity's dispatcher.
        compose.runOnUiThread { this.app!!.get().onBackPressedDispatcher.onBackPressed() }
        assertTrue(waitUntil { !isShown("Message Details") })
        compose.mainClock.advanceTimeBy(1_000)

        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Attachment thumbnail").fetchSemanticsNodes().isNotEmpty() })
        // The thumbnail request for 1011/0 must be among the recorded requests.
        assertTrue("GetAttachmentThumbnail/1011/0" in stub.requests.joinToString())
        // a tap while the message list still scrolls only stops the scroll: tap again once it rests
        for (tap in 1..3) {
            compose.mainClock.advanceTimeBy(1_000)
            compose.onNodeWithContentDescription("Attachment thumbnail").performClick()
            // Up to three taps, one second apart, each followed by a wait for the GetAttachment
            // request. The loop stops at the first tap that produces it.
            if (waitUntil { "GetAttachment/1011/0" in stub.requests.joinToString() }) break
        }
        // The viewer is started for a result, so the test polls with peek first and only then
        // takes the intent.
        assertTrue(screen(), waitUntil { shadowOf(this.app!!.get()).peekNextStartedActivityForResult() != null })
        val view = shadowOf(this.app!!.get()).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_VIEW, "image/*"), listOf(view.action, view.type))
        assertTrue("GetAttachment/1011/0" in stub.requests.joinToString())
    }

    @Test
    fun aThreadForwardedFromTheInboxGoesWithItsAttachmentCopied() {
        start()
        assertShown("Lab results")
        // A long click on the inbox row selects the whole thread.
        compose.onAllNodesWithText("Lab results", substring = true).onFirst().performTouchInput { longClick() }
        // with a thread selected the button's menu is open
        assertShown("Forward")
        compose.onNodeWithText("Forward").performClick()
        assertShown("FW: ")
        leftTheInbox()
        // Reads the raw text of every editable field and keeps the one starting with "FW: ", the
        // forwarded body, which must quote the thread's message.
        val forwarded = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.EditableText].text }.first { it.startsWith("FW: ") }
        assertTrue(forwarded, "Yes, all normal." in forwarded)

        compose.onAllNodesWithText("Search").onFirst().performTextInput("Pat")
        assertShown("Pat Porter")
        compose.onAllNodesWithText("Pat Porter").onLast().performClick()
        // the message field comes back once the search field loses the focus
        compose.onNodeWithText("Forward: ").performClick()
        assertShown("FW: From")
        // The forwarded body is sent unchanged, as read above.
        clickSend(forwarded)

        // A forward creates a new thread, which takes customer 1009's list from two threads to
        // three.
        assertTrue(waitUntil { stub.api9.threads.getValue(1009).size == 3 })
        assertShown("Subject: Forward:")
        // The new thread's single message must carry its own copy of the attachment, matched by
        // name and by bytes against message 1011's attachment.
        val copies = stub.api9.extras.attachments.getValue(stub.api9.threads.getValue(1009).last().messages.single().messageId)
        assertEquals(listOf("results.png"), copies.map { it.name })
        val copy = copies.single()
        assertTrue(copy.bytes!!.contentEquals(stub.api9.extras.attachments.getValue(1011).single().bytes))
    }

    @Test
    fun theInboxAndAThreadLoadOlderPagesAsTheyScroll() {
        val threads = stub.api9.threads.getValue(1009)
        // 55 older threads from Lee, and 55 older messages in "Lab results"
        repeat(55) { i ->
            threads += Api9Thread(200 + i, "Old topic $i", 7, mutableListOf(5, 7), mutableListOf(
                Api9Message(600 + i, 200 + i, 7, "Old note $i", 1, Instant.parse("2026-11-01T00:00:00Z").minusSeconds(3600L * i))))
            // Inserting at index i keeps the 55 early results in order, one minute apart, ahead of
            // the thread's existing messages.
            thread(101).messages.add(i, Api9Message(500 + i, 101, 7, "Early result $i", 1, Instant.parse("2026-12-01T00:00:00Z").plusSeconds(60L * i), mutableSetOf(5, 7)))
        }
        start()
        assertShown("Shift change")
        // Index 49 is the end of the first page of 50 rows, so scrolling there makes the inbox ask
        // for the next page, seen as a second GetThreads.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(49)
        assertTrue(waitUntil { calls().count { it == "GetThreads" } == 2 })
        // the older page's threads come below the first 50 once they arrive
        assertTrue(waitUntil { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(56) }.isSuccess })
        assertShown("Old topic 54")

        // Scrolls back to the top so the Lab results row can be found again.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.onAllNodesWithText("Lab results", substring = true).onFirst().performClick()
        assertShown("Yes, all normal.")
        leftTheInbox()
        // onLast picks the last scrollable node, taken as the thread's message list. Index 49
        // again triggers the second page, seen as a second GetMessages.
        compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(49)
        assertTrue(waitUntil { calls().count { it == "GetMessages" } == 2 })
        assertTrue(waitUntil { runCatching { compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(56) }.isSuccess })
        assertShown("Early result 0")
    }

    @Test
    fun aRefusedOlderPageOfAThreadCanBeAskedForAgain() {
        val lab = thread(101)
        repeat(55) { i ->
            lab.messages.add(i, Api9Message(500 + i, 101, 7, "Early result $i", 1, Instant.parse("2026-12-01T00:00:00Z").plusSeconds(60L * i), mutableSetOf(5, 7)))
        }
        open("Lab results", "Yes, all normal.")
        // With 5 removed from the members, the stub refuses the older page. 5 is added back before
        // the dialog is dismissed, so the retry succeeds.
        lab.members.remove(5) // the older page is refused once
        compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(49)
        assertShown("We are unable to complete this request")
        lab.members.add(5)
        compose.onNodeWithText("Ok").performClick()
        // Scrolling away to 45 and back to 49 asks for the older page again after the refusal.
        compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(45)
        compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(49)
        assertTrue(waitUntil { runCatching { compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(56) }.isSuccess })
        assertShown("Early result 0")
    }

    @Test
    fun aGroupMemberIsAnsweredAloneInANewMessage() {
        open("Shift change", "Can you cover bed 4 tonight?")
        // Dana's picture beside her message offers the reply to her alone
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Contact image").fetchSemanticsNodes().isNotEmpty() })
        // onLast clicks the last Contact image, which the test takes to be Dana's beside her
        // message.
        compose.onAllNodesWithContentDescription("Contact image").onLast().performClick()
        assertShown("Reply to Dana Doctor")
        compose.onNodeWithText("Reply to Dana Doctor").performClick()
        assertShown("FW: From: Dana Doctor", "Dana Doctor")
        // Her picture is fetched from the stub by contact id 6.
        assertTrue(stub.requests.any { "GetContactPicture/6/" in it })
    }
}
