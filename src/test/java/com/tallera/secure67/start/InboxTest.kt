package com.tallera.secure67.start

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.Api7Message

/** The inbox and threads of a signed-in API 7 account, from the app's start. */
class InboxTest : Release7Test() {

    @Before
    fun signedIn() {
        register(account(license))
        DataAccess.Config().currentLicense = license
    }

    /** The round button right of the message field: quick phrases while it is empty, send once it has text. */
    private fun clickArrow() {
        settle()
        val field = compose.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInRoot
        compose.onAllNodes(hasClickAction() and !hasSetTextAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.center.y in field.top..field.bottom }.maxBy { it.boundsInRoot.right }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    @Test
    fun aSpectrumLinkWithoutDialStringShowsItsNumberInTheInbox() {
        val rounds = api7.threads.getValue(1007).first { it.subject == "Rounds" }
        val last = rounds.messages.last()
        rounds.messages += Api7Message(api7.id(), rounds.threadId, last.from,
            "Page MSMSPECTRUMLINK{\"displayNumber\":\"555-0100\"}MSMSPECTRUMLINK", last.stamp + 60_000)
        app = AppLauncher.launch()
        waitFor("Page 555-0100", substring = true)
    }

    @Test
    fun aThreadOpensFromTheInboxMarksItsMessagesReadAndTakesAHighPriorityQuickPhraseReply() {
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")
        // the row takes taps through its gesture detector, so the test taps it
        compose.onNodeWithText("Subject: Rounds").performClick()
        settle()
        waitFor("Room 4 needs a check")
        val rounds = api7.threads.getValue(1007).first { it.subject == "Rounds" }
        assertTrue(waitUntil { 5 in rounds.messages.last().readBy })

        compose.onNodeWithContentDescription("Toggle high priority").performClick()
        clickArrow()
        waitFor("Call me")
        click("Call me")
        assertTrue(waitUntil { compose.onAllNodes(hasSetTextAction() and hasText("Call me")).fetchSemanticsNodes().isNotEmpty() })
        clickArrow()

        assertTrue(waitUntil { rounds.messages.last().text == "Call me" })
        assertEquals(2, rounds.messages.last().priority)
        // the reply shows as the newest bubble (the field it was typed in is emptied)
        assertTrue(waitUntil { compose.onAllNodes(hasText("Call me") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() })
        show("67-thread-reply")
    }
}
