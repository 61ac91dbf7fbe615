/*
 * Covers reading and acting on the inbox threads of the signed-in API 8 account: opening a thread
 * and replying, the unread banner, a broadcast thread, logging in again after an expired session,
 * swipe delete and undelete, message details, and a push that refreshes the inbox. signedIn runs
 * before every test, so each one starts on the inbox with "Shift change" shown, and the checks
 * read customer 1008's seeded data and the recorded call names.
 */
package com.tallera.secure68.start

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import stubs.Api8Message
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Inbox and threads of an API 8 account, from the app's start. */
class Threads8Test : Release8AppTest() {
    /**
     * A getter, so each read sees the thread as the app's calls have left it.
     */
    private val shiftChange get() = api8.threads.getValue(1008).first { it.threadId == 11 }

    @Before
    fun signedIn() {
        start()
        waitFor("Shift change")
    }

    @Test
    fun aThreadOpensItsUnreadMessageIsReadAndAReplyIsSent() {
        compose.onNodeWithText("Shift change", substring = true).performClick()
        waitFor("Can you swap Friday?")
        // Opening the thread marks its last message read by contact 5 through DeliverReadReceipts.
        waitUntil { 5 in shiftChange.messages.last().readBy }
        assertTrue(calls().toString(), "DeliverReadReceipts" in calls())

        compose.onNodeWithText("Message").performTextInput("On my way")
        compose.onNodeWithContentDescription("Send message").performClick()
        // Three seeded messages plus the reply.
        waitUntil { shiftChange.messages.size == 4 }
        AppLauncher.show("68-4-thread-reply")
        assertEquals(listOf(5, "On my way"), shiftChange.messages.last().let { listOf(it.from, it.text) })
        // the reply shows in the thread as a message, not only in the composer
        waitUntil { compose.onAllNodesWithText("On my way").fetchSemanticsNodes().any { SemanticsProperties.EditableText !in it.config } }
        // waitUntil returns false instead of throwing, so the same check is asserted to fail a
        // timed-out wait.
        assertTrue(compose.onAllNodesWithText("On my way").fetchSemanticsNodes().any { SemanticsProperties.EditableText !in it.config })
    }

    @Test
    fun unreadMessagesAboveTheScreenShowABanner() {
        val now = System.currentTimeMillis()
        // 30 messages from contact 6, timed now + 0 to now + 29 ms, so "Unread 29" is the newest
        // of them.
        repeat(30) { shiftChange.messages += Api8Message(api8.newId(), 6, "Unread $it", 1, now + it) }
        compose.onNodeWithText("Shift change", substring = true).performClick()
        waitFor("Unread 28") // not the latest, which the inbox row may show
        waitFor("New messages")
    }

    @Test
    fun aBroadcastThreadRefusesReplies() {
        compose.onNodeWithText("Fire drill", substring = true).performClick()
        waitFor("High Priority") // the message in the thread: the inbox row shows its text too
        AppLauncher.show("68-5-broadcast")
        compose.onNodeWithText("Replies disabled").assertExists()
    }

    @Test
    fun anExpiredSessionLogsInAgainAndRepeatsTheCall() {
        val before = calls().size
        // Clearing the API's tokens makes the app's current session invalid.
        api8.tokens.clear()
        compose.onNodeWithText("Shift change", substring = true).performClick()
        waitFor("Can you swap Friday?")
        // the thread opens with calls side by side: the first is refused, the app logs in and sends it again
        val afterClear = calls().drop(before)
        val loggedIn = afterClear.indexOf("Login")
        // loggedIn > 0 needs a call before Login, and the first call after the clear must be sent
        // again after Login: "X", "Login", "X" passes, while "Login", "X" fails.
        assertTrue(afterClear.toString(), loggedIn > 0 && afterClear.first() in afterClear.drop(loggedIn + 1))
    }

    @Test
    fun aSwipedThreadIsDeletedAndComesBackOnUndelete() {
        // From the right edge to as far past the left edge, a swipe of twice the row's width.
        compose.onNodeWithText("Shift change", substring = true).performTouchInput { swipeLeft(startX = right, endX = -right) }
        waitFor("Are you sure you want to delete the selected thread?")
        // [0] takes the first Ok when more than one node has that text.
        compose.onAllNodesWithText("Ok")[0].performClick()
        // 5, the signed-in contact, is recorded as having deleted the thread.
        waitUntil { 5 in shiftChange.deletedBy }
        waitFor("Undelete thread")
        compose.onNodeWithText("Undelete thread").performClick()
        waitUntil { shiftChange.deletedBy.isEmpty() }
        waitFor("Shift change")
        // Asserted again, as waitUntil alone does not fail the test.
        assertTrue(shiftChange.deletedBy.isEmpty())
    }

    @Test
    fun aLongPressedMessageShowsWhoReadIt() {
        compose.onNodeWithText("Shift change", substring = true).performClick()
        waitFor("Yes, fine")
        compose.onNodeWithText("Yes, fine").performTouchInput { longClick() }
        waitFor("Message Details")
        AppLauncher.show("68-6-message-details")
        assertTrue(calls().toString(), "GetMessageInfos" in calls())
        compose.onNodeWithText("Read: Yes", substring = true).assertExists() // Ann, the one recipient, read it
    }

    @Test
    fun aNewMessagePushRefreshesTheInbox() {
        val fireDrill = api8.threads.getValue(1008).first { it.threadId == 12 }
        // A new message from contact 7 with priority 2 is added to thread 12 in the API data only;
        // the app shows it once it fetches the inbox again.
        fireDrill.messages += Api8Message(api8.newId(), 7, "Drill moved to 4 pm", 2, System.currentTimeMillis())
        // The broadcast carries the licence this device signed in with, "1008.1.CD34".
        LocalBroadcastManager.getInstance(AppLauncher.app).sendBroadcast(
            Intent("com.tallera.secure.NewMessageNotification").putExtra("License", "1008.1.CD34")
        )
        waitFor("Drill moved to 4 pm")
    }
}
