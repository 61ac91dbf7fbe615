/*
 * Checks that broadcast pushes make a signed-in API 7 account refresh what it shows. Each push is
 * sent through LocalBroadcastManager as an action carrying the license and a contact ID. The test
 * first waits for the app's start-up requests to stop. It then changes the api7 data, sends the
 * matching push, and waits for the new text to appear.
 */
package com.tallera.secure67.start

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.Api7Message

/** The pushes an API 7 account reacts to (new message, login info changed, contact changed), from the app's start. */
class PushTest : Release7Test() {

    /**
     * The action gets the "com.tallera.secure." prefix. contactId defaults to 0 for pushes that
     * are not about one contact.
     */
    private fun push(action: String, contactId: Int = 0) = LocalBroadcastManager.getInstance(AppLauncher.app).sendBroadcast(
        Intent("com.tallera.secure.$action").putExtra("License", license).putExtra("contactID", contactId)
    )

    @Test
    fun pushesRefreshTheInboxTheUsersOwnInfoAndAChangedContact() {
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Shift swap")
        // the start's calls settle before the stand-in's state changes
        var made = -1
        // The loop stops once the request count is the same across two rounds, or after 40 rounds
        // of settling and a 200 ms sleep.
        for (round in 1..40) { if (made == stub.requests.size) break; made = stub.requests.size; settle(); Thread.sleep(200) }

        val swap = api7.threads.getValue(1007).first { it.subject == "Shift swap" }
        // The message is added on the server side only, so it can appear only if the push makes
        // the app fetch again.
        swap.messages += Api7Message(api7.id(), swap.threadId, api7.contact(1007, 7)!!, "Friday is covered", System.currentTimeMillis())
        push("NewMessageNotification")
        waitFor("Friday is covered")

        // Contact 5 is the signed-in user, so this push must refresh the user's own name.
        api7.contact(1007, 5)!!.name = "Tess User"
        push("LoginInfoChangedNotification")
        waitFor("Tess User")

        click("Contacts")
        waitFor("All")
        compose.onAllNodesWithText("All").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Amy Nurse")
        api7.contact(1007, 6)!!.name = "Amy Charge"
        push("ContactChangedNotification", contactId = 6)
        // The contact push must lead to a GetContact request for contact 6 before the new name can
        // show.
        assertTrue(calls().toString(), waitUntil { "GetContact" in calls() })
        waitFor("Amy Charge")
        show("67-pushes")
    }
}
