/*
 * Exercises the inbox of a signed-in API 9 account through its UI and checks each action against
 * the stub's threads for user 1009. signIn runs before every test, so each test begins on the
 * inbox. The tests reply in thread 100, delete thread 101 by swipe and restore it, and press back.
 * thread looks a thread up again on each call, so it reflects the stub after the app's requests.
 */
package com.tallera.secure70.start

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.api9

/** The inbox and its threads of an API 9 account, from the app's start. */
class Inbox70Test : Release70Test() {
    @Before
    fun signIn() {
        start()
        assertShown("Shift change")
    }

    /**
     * getValue throws if user 1009 has no thread list, and first throws if no thread has the id,
     * so a missing thread fails the test at once.
     */
    private fun thread(id: Int) = stub.api9.threads.getValue(1009).first { it.threadId == id }

    @Test
    fun aThreadOpensWithReadReceiptsAndAReplyShowsInIt() {
        compose.onAllNodesWithText("Shift change", substring = true).onFirst().performClick()
        assertShown("Can you cover bed 4 tonight?", "Type your message")
        // Opening the thread must add 5 to the first message's readers. 5 is also the sender of
        // the reply and the deleter recorded below.
        assertTrue(waitUntil { 5 in thread(100).messages[0].readBy })
        assertTrue(calls().containsAll(listOf("GetMessages", "DeliverReadReceipts")))

        compose.onNodeWithText("Type your message").performTextInput("I will cover it.")
        clickSend("I will cover it.")

        assertTrue(waitUntil { thread(100).messages.size == 2 })
        assertEquals(listOf(5, "I will cover it."), thread(100).messages.last().let { listOf(it.from, it.text) })
        assertShown("I will cover it.")
    }

    @Test
    fun aDeletedThreadLeavesTheInboxAndUndoBringsItBack() {
        // Swipes from the row's right edge to 600 px past its left edge, a drag longer than the
        // row, which brings up the delete confirmation.
        compose.onAllNodesWithText("Lab results", substring = true).onFirst().performTouchInput { swipeLeft(startX = right, endX = left - 600f) }
        assertShown("Are you sure you want to delete the selected thread?")
        compose.onAllNodesWithText("Ok").onFirst().performClick()

        assertTrue(waitUntil { !isShown("Lab results") })
        assertEquals(setOf(5), thread(101).deletedBy)
        compose.onNodeWithText("Undelete threads").performClick()

        assertShown("Lab results")
        assertTrue(thread(101).deletedBy.isEmpty())
    }

    @Test
    fun backWithNothingSelectedLeavesTheInbox() {
        compose.runOnUiThread { app!!.get().onBackPressedDispatcher.onBackPressed() }
        // Either outcome passes: the activity finishing, or the inbox no longer being shown.
        assertTrue(waitUntil { app!!.get().isFinishing || !isShown("Shift change") })
    }
}
