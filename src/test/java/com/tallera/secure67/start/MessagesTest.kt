package com.tallera.secure67.start

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import com.tallera.common.dataAccess.DataAccess
import stubs.Api7Message
import java.util.Base64
import org.junit.Assert.assertArrayEquals
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** The messages of an API 7 thread: complete, details, delete and undelete, from the app's start. */
class MessagesTest : Release7Test() {

    /**
     * Holds the finger on the bubble of the message [text] (on its date line: the text takes long presses for
     * itself) while the hand-moved Compose clock passes the long-press timeout: that selects the message.
     */
    private fun longPress(text: String, onText: Boolean = false) {
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
        val nodes = texts.fetchSemanticsNodes()
        val message = nodes.indexOfFirst { it.config[SemanticsProperties.Text].any { t -> t.text == text } }
        val bounds = nodes[message].boundsInRoot
        val date = nodes.indices.filter { nodes[it].boundsInRoot.top >= bounds.bottom && nodes[it].boundsInRoot.left in bounds.left - 2..bounds.left + 2 }
            .minBy { nodes[it].boundsInRoot.top }
        val target = texts[if (onText) message else date]
        target.performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_000)
        target.performTouchInput { up() }
        settle()
    }

    @Test
    fun aMessageIsCompletedShowsItsDetailsAndIsDeletedUntilUndeleted() {
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")
        compose.onNodeWithText("Subject: Rounds").performClick()
        waitFor("Room 4 needs a check")
        val messages = api7.threads.getValue(1007).first { it.subject == "Rounds" }.messages

        longPress("Thanks")
        show("67-message-selected")
        click("Complete")
        assertTrue(waitUntil { 5 in messages.last().completedBy })
        waitFor("Completed")

        longPress("Room 4 needs a check")
        click("Delete")
        waitFor("Are you sure want to delete this message?")
        click("OK")
        assertTrue(waitUntil { 5 in messages.first().deletedBy })
        waitFor("Undelete")
        compose.onNodeWithText("Room 4 needs a check").assertDoesNotExist()
        click("Undelete")
        assertTrue(waitUntil { messages.first().deletedBy.isEmpty() })
        waitFor("Room 4 needs a check")

        // a long press on the text itself shows who got the message
        longPress("Thanks", onText = true)
        waitFor("Message Details")
        assertTrue(waitUntil { "GetMessageInfos" in calls() })
        waitFor("Amy Nurse")
        show("67-message-details")
    }

    @Test
    fun aPhotoAttachmentIsFetchedWithItsContentWhenTappedAndOpensInAViewer() {
        // FileProvider keeps the roots of the first test's data folder: this test has its own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val viewer = ComponentName("test.viewer", "test.viewer.View")
        shadowOf(AppLauncher.app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(AppLauncher.app.packageManager).addIntentFilterForActivity(viewer,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Wound photo")
        compose.onNodeWithText("Subject: Wound photo").performClick()
        waitFor("Photo of the dressing")
        assertTrue(waitUntil { "GetAttachmentThumbnail" in calls() })
        // the thumbnail shows once its reply is read
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Attachment thumbnail").fetchSemanticsNodes().isNotEmpty() })

        compose.onAllNodesWithContentDescription("Attachment thumbnail").onFirst().performClick()
        // the streamed reply is written to the attachment cache, from where the viewer intent's file comes
        val photo = api7.threads.getValue(1007).first { it.subject == "Wound photo" }.messages.single().attachments.single()
        val cached = { AppLauncher.app.cacheDir.walk().firstOrNull { it.name == "${photo.attachId}_${photo.name}" } }
        assertTrue(calls().toString(), waitUntil { "GetAttachment" in calls() && cached()?.length() == Base64.getDecoder().decode(photo.file).size.toLong() })
        assertArrayEquals(Base64.getDecoder().decode(photo.file), cached()!!.readBytes())
        assertTrue(show("67-viewer").toString(), waitUntil { shadowOf(app!!.get()).peekNextStartedActivityForResult() != null })
        val view = shadowOf(app!!.get()).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_VIEW, "image/*"), listOf(view.action, view.type))
    }

    /** Amy sends [count] more messages "[text] 0".."[text] count-1" to Rounds, then the app starts and opens it. */
    private fun openRoundsAfter(count: Int, text: String) {
        val rounds = api7.threads.getValue(1007).first { it.subject == "Rounds" }
        val amy = api7.contact(1007, 6)!!
        val now = System.currentTimeMillis()
        repeat(count) { rounds.messages += Api7Message(api7.id(), rounds.threadId, amy, "$text $it", now + it) }
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")
        compose.onNodeWithText("Subject: Rounds").performClick()
    }

    @Test
    fun unreadMessagesAboveTheScreenShowABanner() {
        openRoundsAfter(30, "Unread")
        waitFor("Unread 28")
        waitFor("New messages")
    }

    @Test
    fun olderMessagesAreFetchedWhenTheThreadIsScrolledBack() {
        openRoundsAfter(55, "Update")
        // the inbox row shows the newest message too: the one before it is the thread's own
        waitFor("Update 53")

        // the first page holds the newest 50; scrolled back to its oldest, the next page is asked for
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(49)
        settle()
        assertTrue(calls().toString(), waitUntil { calls().count { it == "GetMessages" } >= 2 })
        // once the older page is in, the thread reaches back to its first message
        assertTrue(waitUntil { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(57) }.isSuccess })
        waitFor("Room 4 needs a check")
    }
}
