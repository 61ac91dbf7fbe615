package com.tallera.secure67.start

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The inbox and threads of a signed-in API 7 account, from the app's start (issue 22). */
class InboxTest : Release7Test() {

    @Before
    fun signedIn() {
        register(account(license))
        DataAccess.Config().currentLicense = license
    }

    @Test
    fun aThreadOpensFromTheInboxMarksItsMessagesReadAndTakesAReply() {
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")
        // the row takes taps through its gesture detector, so the test taps it
        compose.onNodeWithText("Subject: Rounds").performClick()
        settle()
        waitFor("Room 4 needs a check")
        val rounds = api7.threads.getValue(1007).first { it.subject == "Rounds" }
        repeat(200) { if (5 !in rounds.messages.last().readBy) { settle(); Thread.sleep(25) } }
        assertTrue(5 in rounds.messages.last().readBy)

        compose.onNode(hasSetTextAction()).performTextInput("Coming now")
        settle()
        // the send arrow has no label: it is the rightmost button on the message field's row
        val field = compose.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInRoot
        compose.onAllNodes(hasClickAction() and !hasSetTextAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.center.y in field.top..field.bottom }.maxBy { it.boundsInRoot.right }
            .config[SemanticsActions.OnClick].action!!.invoke()
        waitFor("Coming now")
        show("67-thread-reply")
        assertEquals("Coming now", rounds.messages.last().text)
        assertTrue("ReplyThread" in calls())
    }
}
