package com.tallera.secure70.start

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.api9

/** A new message from the inbox, from the app's start (issue 11). */
class NewMessage70Test : Release70Test() {
    @Test
    fun aNewMessageToAContactStartsAThreadThatOpens() {
        start()
        assertShown("Shift change")
        compose.onNodeWithContentDescription("Open more options").performClick()
        assertShown("Search")

        assertShown("Type your message")
        compose.onNodeWithText("Type your message").performTextInput("Please pick up sample 3.")
        // without a recipient nothing is sent
        clickSend("Please pick up sample 3.")
        assertShown("Cannot send message with no contacts selected.")
        compose.onAllNodesWithText("Ok").onFirst().performClick()
        assertTrue("NewThread" !in calls())

        compose.onAllNodesWithText("Search").onFirst().performTextInput("Lee")
        assertShown("Lee Lab")
        compose.onAllNodesWithText("Lee Lab").onLast().performClick()
        compose.onNodeWithText("Subject").performTextInput("Sample pickup")
        clickSend("Please pick up sample 3.")

        assertTrue(waitUntil { stub.api9.threads.getValue(1009).size == 3 })
        assertShown("Please pick up sample 3.")
        val thread = stub.api9.threads.getValue(1009).last()
        assertEquals(listOf("Sample pickup", listOf(5, 7), "Please pick up sample 3."),
            listOf(thread.subject, thread.members, thread.messages.single().text))
    }
}
