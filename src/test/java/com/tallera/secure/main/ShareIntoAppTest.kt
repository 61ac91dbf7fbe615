/*
 * Launches MainActivity with ACTION_SEND and a content URI carried in the clip data, then reads
 * the outcome from the release fragment's arguments. With one account, that account's fragment
 * opens with the URI as "sharedUri". With two accounts, a group picker appears and the picked
 * account becomes current first. A text/plain share opens the fragment without "sharedUri".
 */
package com.tallera.secure.main

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import com.tallera.secure.start.account
import com.tallera.secure.start.releaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class ShareIntoAppTest : AppTest() {
    private val photo = Uri.parse("content://media/external/images/media/7")
    private val day by lazy { account("1008.1.CD34", "Day shift") }

    @Before
    fun prompted() = promptedBefore()

    private fun share(type: String) = Intent(Intent.ACTION_SEND)
        .setClassName(AppLauncher.app, MainActivity::class.java.name)
        .setType(type)
        .apply { clipData = ClipData.newRawUri("", photo) }

    @Test
    fun withOneAccountTheFileGoesStraightToItsNewMessage() {
        register(day)
        DataAccess.Config().currentLicense = day.license

        val release = AppLauncher.launch(share("image/jpeg")).releaseFragment()!!

        assertEquals(day, release.account())
        assertEquals(photo.toString(), release.arguments!!.getString("sharedUri"))
    }

    @Test
    fun withSeveralAccountsTheUserPicksTheGroup() {
        val desk = account("1007.1.AB12", "Front desk")
        register(day, desk)
        DataAccess.Config().currentLicense = day.license

        val app = AppLauncher.launch(share("application/pdf"))
        compose.onNodeWithText("Select a group to share with").assertExists()
        // The current licence starts as day's, and the pick alone switches it to desk's.
        compose.onNodeWithText("Front desk").performClick()
        AppLauncher.idle()

        assertEquals(desk.license, DataAccess.Config().currentLicense)
        // The fragment is looked up in the same activity that the share launched.
        val release = app.releaseFragment()!!
        assertEquals(desk, release.account())
        assertEquals(photo.toString(), release.arguments!!.getString("sharedUri"))
    }

    @Test
    fun otherTypesAreIgnored() {
        register(day)
        DataAccess.Config().currentLicense = day.license

        val release = AppLauncher.launch(share("text/plain")).releaseFragment()!!

        assertEquals(day, release.account())
        assertNull(release.arguments!!.getString("sharedUri"))
    }
}
