/*
 * Drives the app from launch through its side drawer to the pages it shows in WebViews, and checks
 * the addresses those pages load. It also checks the drawer's group list and its accounts row. The
 * private helpers walk the views of every app window recursively to collect the WebViews. loaded()
 * polls through waitUntil until one of them reports a loaded URL. PostingWebView replaces the
 * WebView shadow in one test so that a form post can be read back. Each test starts the app and
 * waits for the inbox's "Shift change" text before it opens any drawer row.
 */
package com.tallera.secure70.start

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import stubs.api9

/** The on-call, status, help and link pages of an API 9 account's drawer, from the app's start. */
class Pages70Test : Release70Test() {
    /**
     * Depth-first: a WebView yields itself, a ViewGroup yields its children's WebViews in child
     * order, and any other view yields none, so "last" below means last in this order.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The URL the page on the screen loaded last. */
    private fun loaded(): String? {
        // The Boolean that waitUntil returns is dropped, so on a timeout the read below still runs
        // and may give null; the caller's assertEquals then fails.
        waitUntil { AppLauncher.windows().flatMap(::webViews).any { shadowOf(it).lastLoadedUrl != null } }
        // Reads the last WebView across all windows, which need not be the one that satisfied the
        // wait above.
        return AppLauncher.windows().flatMap(::webViews).lastOrNull()?.let { shadowOf(it).lastLoadedUrl }
    }

    @Test
    fun theOnCallPageLogsInToTheStatusServerAndItsPickStartsANewMessage() {
        start()
        assertShown("Shift change")
        drawerTo("OnCall")
        // The status page's address carries the login and the password as form-encoded query
        // values.
        assertEquals("https://status.example.test/IS?App=oncall&Login=tuser&Password=is+pass%261", loaded())

        // the page hands the picked person to the app through its JavaScript interface
        val page = shadowOf(AppLauncher.windows().flatMap(::webViews).single()).getJavascriptInterface("htmlOUT")
        // The interface object's class is not visible here, so getJS is looked up and invoked by
        // reflection with a person's name, as the page's script would call it.
        page.javaClass.getMethod("getJS", String::class.java).invoke(page, "Dana Doctor")
        assertShown("Dana Doctor", "Type your message")
        compose.onNodeWithText("Type your message").performTextInput("Are you on call?")
        clickSend("Are you on call?")
        // The send counts as done once the server's thread list for customer 1009 has three
        // entries; the new thread is the last one.
        assertTrue(waitUntil { stub.api9.threads.getValue(1009).size == 3 })
        assertShown("Subject: None")
        // Members are the user's contact 5 (start's default contactId) and contact 6, the person
        // the page picked.
        assertEquals(listOf(5, 6), stub.api9.threads.getValue(1009).last().members)
    }

    /**
     * The shadow swap applies only to this test's run.
     */
    @Test
    @Config(shadows = [PostingWebView::class])
    fun theStatusHelpAndLinkPagesOpenTheirAddresses() {
        start()
        assertShown("Shift change")
        drawerTo("Status")
        assertEquals("https://status.example.test/IS?App=status&Login=tuser&Password=is+pass%261", loaded())
        // a link with authentication is posted the status login, one without opens in the browser
        drawerFrom("Board")
        // posted is set only by postUrl, so this waits for the authenticated link's post, not for
        // a loadUrl.
        assertTrue(waitUntil { AppLauncher.windows().flatMap(::webViews).any { Shadow.extract<PostingWebView>(it).posted != null } })
        assertEquals("https://portal.example.test/board" to "UserName=tuser&Password=is+pass%261",
            Shadow.extract<PostingWebView>(AppLauncher.windows().flatMap(::webViews).last()).posted)
        drawerFrom("Policies")
        // nextStartedActivity removes the intent it returns from Robolectric's record, so it is
        // read only once here.
        val browser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://example.test/policies"), listOf(browser.action, browser.dataString))
        drawerFrom("Help")
        // The help address carries no login, unlike the status pages.
        assertEquals("https://docs.example/help/android/SM_AndroidUserGuide7_0.htm", loaded())
    }

    @Test
    fun theDrawerListsTheGroupAndOpensTheAccounts() {
        start()
        assertShown("Shift change")
        // the group's unread count is asked for as the inbox opens
        assertTrue(waitUntil { calls().contains("GetMessageCount") })
        assertShown("GROUPS", "Group 1009")
        drawerFrom("Accounts")
        // The accounts screen is recognised by its add-account button.
        assertTrue(waitUntil { compose.onAllNodesWithContentDescription("Add account").fetchSemanticsNodes().isNotEmpty() })
    }
}

/** A WebView that keeps what postUrl was asked to post (the stock shadow records loadUrl only). */
@Implements(WebView::class)
class PostingWebView : ShadowWebView() {
    /**
     * Null until postUrl runs; each later post overwrites the pair.
     */
    var posted: Pair<String, String>? = null

    /**
     * Robolectric routes WebView.postUrl here instead of to the framework code.
     */
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        // The post body is read back as UTF-8 text.
        posted = url to postData.decodeToString()
    }
}
