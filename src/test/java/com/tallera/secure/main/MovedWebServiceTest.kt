/*
 * Registers customer 1008's account with an outdated address on the stub server, then launches.
 * The test checks that the app asks the mothership's GetWebServiceAddress, saves the address it
 * returns, and sends later MsmService calls there. When the stored webserviceVersion is 7, the app
 * also saves version 8 and restarts MainActivity.
 */
package com.tallera.secure.main

import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The stored address of customer 1008's web service is out of date (the service moved). */
class MovedWebServiceTest : AppTest() {
    private val movedFrom get() = "${stub.baseUrl}c/1008/old/MsmService.asmx"

    @Before
    fun prompted() = promptedBefore()

    /**
     * Waits up to 30 s, because the address is replaced asynchronously after launch.
     */
    private fun waitForAddress(url: String) =
        compose.waitUntil(30_000) { DataAccess.Config().currentAccount?.url == url }

    @Test
    fun requestsGoToTheNewAddressTheMothershipGives() {
        val day = account("1008.1.CD34").copy(url = movedFrom)
        register(day)
        DataAccess.Config().currentLicense = day.license

        AppLauncher.launch()

        val newAddress = account("1008.1.CD34").url
        waitForAddress(newAddress)
        // indexOf gives -1 if the mothership was never asked, and the failure message lists every
        // request the stub saw.
        val asked = stub.requests.indexOf("/Mothership.asmx/GetWebServiceAddress")
        assertTrue(stub.requests.toString(), asked >= 0)
        // Only requests from the lookup onward count, so the call to the new path must follow the
        // address fetch.
        compose.waitUntil(30_000) { stub.requests.drop(asked).any { it.startsWith("/c/1008/ws/MsmService.asmx/") } }
    }

    @Test
    fun aServiceOnAnotherReleaseRestartsTheApp() {
        val day = account("1008.1.CD34").copy(url = movedFrom, webserviceVersion = 7)
        register(day)
        DataAccess.Config().currentLicense = day.license

        AppLauncher.launch()

        waitForAddress(account("1008.1.CD34").url)
        assertEquals(8, DataAccess.Config().currentAccount!!.webserviceVersion)
        val restart = shadowOf(AppLauncher.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
    }
}
