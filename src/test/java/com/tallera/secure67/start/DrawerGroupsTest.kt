package com.tallera.secure67.start

import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.releaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The drawer's account groups of an API 7 release: unread counts and the switch to another account, from the app's start. */
class DrawerGroupsTest : Release7Test() {

    @Test
    fun theGroupsShowTheirUnreadCountsAndOneTapSwitchesAccount() {
        register(account(license, "Front desk"), account("1008.1.CD34", "Day shift"))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")

        val unread = api7.threads.getValue(1007).flatMap { it.messages }.count { 5 !in it.readBy }
        assertTrue(waitUntil { calls().count { it == "GetMessageCount" } == 2 })
        assertTrue(waitUntil {
            val text = AppLauncher.screenText()
            "Front desk\n$unread" in text && !text.substringAfter("Day shift\n").startsWith("?")
        })
        show("67-drawer-groups")

        click("Day shift")
        assertEquals("1008.1.CD34", DataAccess.Config().currentLicense)
        // the app restarts on the chosen account, which opens its own release
        val restart = shadowOf(AppLauncher.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        app!!.pause().stop().destroy()
        app = AppLauncher.launch(restart)
        waitFor("Shift change", substring = true)
        assertTrue(app!!.releaseFragment()!!.javaClass.name.startsWith("com.tallera.secure68."))
    }
}
