/*
 * Covers starting a new thread from the UI of a signed-in API 9 account, either from the inbox's
 * more-options screen or from a contact picked in a circle. Each test types and sends a message,
 * then waits until the stub holds a third thread for user 1009. It checks that thread's members,
 * text and, in the first test, its subject. The first test also sends with no recipient and
 * expects an error dialog and no NewThread call.
 */
package com.tallera.secure70.start

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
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
import com.tallera.secure.start.AppLauncher
import stubs.api9

/** A new message from the inbox, from the app's start. */
class NewMessage70Test : Release70Test() {
    @Test
    fun aNewMessageToAContactStartsAThreadThatOpens() {
        start()
        assertShown("Shift change")
        // The more-options button opens the new-message screen, which shows both the search field
        // and the message field.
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
        // The contact's name may be on more than one node once the search filters, so the last one
        // is tapped.
        compose.onAllNodesWithText("Lee Lab").onLast().performClick()
        compose.onNodeWithText("Subject").performTextInput("Sample pickup")
        clickSend("Please pick up sample 3.")

        assertTrue(waitUntil { stub.api9.threads.getValue(1009).size == 3 })
        assertShown("Please pick up sample 3.")
        val thread = stub.api9.threads.getValue(1009).last()
        // Members must be the sender's id 5 followed by the picked contact's 7, in that order.
        assertEquals(listOf("Sample pickup", listOf(5, 7), "Please pick up sample 3."),
            listOf(thread.subject, thread.members, thread.messages.single().text))
    }

    @Test
    fun aContactPickedInACircleIsSentANewMessage() {
        start()
        assertShown("Shift change")
        drawerTo("Contacts")
        assertShown("All")
        compose.onAllNodesWithText("All").onFirst().performClick()
        assertShown("Dana Doctor")
        // a tap on the row picks the contact: its details open from the photo or letter only
        compose.onAllNodes(hasText("Dana Doctor") and hasClickAction()).onLast().performClick()
        // the round button without a label that a picked contact brings
        val send = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
        // Exactly one such button must appear. The screen text becomes the failure message if it
        // does not.
        assertTrue(AppLauncher.screenText(), waitUntil { compose.onAllNodes(send).fetchSemanticsNodes().size == 1 })
        compose.onNode(send).performClick()

        assertShown("Type your message", "Dana Doctor")
        compose.onNodeWithText("Type your message").performTextInput("Can you sign the chart?")
        clickSend("Can you sign the chart?")
        assertTrue(waitUntil { stub.api9.threads.getValue(1009).size == 3 })
        assertShown("Can you sign the chart?")
        // Contact 6 is the one picked in the circle, so the new thread holds the account's 5 and
        // 6.
        assertEquals(listOf(5, 6), stub.api9.threads.getValue(1009).last().members)
    }
}
