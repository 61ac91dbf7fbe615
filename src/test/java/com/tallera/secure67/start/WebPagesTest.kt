package com.tallera.secure67.start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import com.tallera.secure67.screens.webView.OncallJavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The drawer's web pages of an API 7 account (on-call with its hand-off to a new message, status, links, help), from the app's start. */
class WebPagesTest : Release7Test() {

    private fun webView(view: View = app!!.get().window.decorView): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    private fun assertLoaded(url: String) =
        assertTrue(url, waitUntil { webView()?.let { shadowOf(it).lastLoadedUrl } == url })

    @Test
    fun theDrawersPagesOpenTheirAddressesAndOnCallStartsAMessage() {
        api7.statusUpdateUrl = "https://status.example/is.aspx"
        api7.menuUrls += mapOf("UrlId" to 1, "GroupId" to 0, "OrderId" to 0, "MenuUrl" to "wiki.example/rota", "MenuUrlName" to "Rota", "MenuUrlAuthentication" to 0)
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")

        click("Help")
        assertLoaded("https://docs.example/help/android/miSecureMessages6_7.htm")
        click("Status")
        assertLoaded("https://status.example/is.aspx?App=status")
        click("Rota")
        // a link without authentication opens in the browser
        val browser = shadowOf(app!!.get()).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "http://wiki.example/rota"), listOf(browser?.action, browser?.dataString))

        click("OnCall")
        assertLoaded("https://status.example/is.aspx?App=oncall")
        // the page hands the on-call person's name to the app through its JavaScript interface
        val page = shadowOf(webView()!!).getJavascriptInterface("htmlOUT") as OncallJavaScriptInterface
        page.getJS("Bob Doctor")
        waitFor("Bob Doctor")
        waitFor("Search Contacts")
        show("67-oncall-new-message")
    }
}
