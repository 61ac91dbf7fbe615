/*
 * Each lookup turns whichever GetWebserviceUrlSequence callback fires into one outcome string. The
 * tests compare that string and the paths the server recorded. setUp marks the active network as
 * Wi-Fi in Robolectric's ConnectivityManager before the server starts. lookup then pumps the main
 * looper until an outcome arrives.
 */
package com.tallera.common.networking.registration

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.R
import com.tallera.common.enums.ResultCodes
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.StubServer
import java.net.BindException

/** The licence lookup against the stand-in mothership listening on the port of mothership_url. */
@RunWith(AndroidJUnit4::class)
class GetWebserviceUrlSequenceTest {
    private lateinit var server: StubServer

    @Before fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The capabilities are attached to the network that activeNetwork returns at setup time.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        server = startServer(context.getString(R.string.mothership_url))
    }

    @After fun tearDown() = server.close()

    /** Other test runs may hold the fixed port for a moment. */
    private fun startServer(url: String): StubServer {
        // Retries up to 60 times, 500 ms apart, which is about 30 seconds, while the port is
        // taken. The final start after the loop lets a further BindException fail the test.
        repeat(60) {
            try { return StubServer.forMothership(url).start() } catch (e: BindException) { Thread.sleep(500) }
        }
        return StubServer.forMothership(url).start()
    }

    /** Runs the lookup and returns what it ended in. */
    private fun lookup(license: String): String {
        var outcome: String? = null
        // Every callback overwrites outcome with a distinct prefix. Both error callbacks hand true
        // back to the sequence. DefaultErrorHandler's throwable lands in the "error" string.
        GetWebserviceUrlSequence(
            getVersionSuccess = { l, version, url -> outcome = "success $l $version $url" },
            onMothershipError = { code -> outcome = "mothership $code"; true },
            onWebServiceUrlError = { code -> outcome = "webservice $code"; true },
            defaultErrorHandler = DefaultErrorHandler { _, t -> outcome = "error $t" },
            emptyUrlError = { outcome = "empty url" },
            loadingQueue = LoadingQueue()
        ).execute(license)
        // Polls for up to 30 seconds. Idling runs callbacks posted to the main thread, and the 20
        // ms sleep gives other threads time between idles. A timeout returns "no outcome".
        val end = System.currentTimeMillis() + 30_000
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return outcome ?: "no outcome"
    }

    @Test fun addressKindChoosesTheVersionLookup() {
        val base = server.baseUrl
        // API 7/8: the mothership's .asmx address leads to the JSON configuration service.
        assertEquals("success 1007.1.AB12 7 ${base}c/1007/ws/MsmService.asmx", lookup("1007.1.AB12"))
        // The configuration request must have gone to the same /c/1007/ prefix as the address that
        // was returned.
        assertTrue(server.requests.contains("/c/1007/ws/JsonWebServiceConfiguration.asmx/GetWebServiceAddress"))
        // An /api/ address is asked for its API version and passed on unchanged.
        assertEquals("success 1009.1.GH78 9 ${base}c/1009/api/", lookup("1009.1.GH78"))
        // For the /api/ licence the version comes from GetApiVersion under that address. The
        // returned url keeps its trailing slash.
        assertTrue(server.requests.contains("/c/1009/api/GetApiVersion"))
    }

    @Test fun emptyAddressAndUnknownLicenceEndTheLookup() {
        assertEquals("empty url", lookup("1010.1.LM12"))
        // An unknown licence must reach onMothershipError with NoCustomer, which the template
        // writes by its toString.
        assertEquals("mothership ${ResultCodes.NoCustomer}", lookup("1999.1.ZZ99"))
        // After distinct, only the mothership path remains, so neither licence led to any request
        // on a customer path.
        assertEquals(listOf("/Mothership.asmx/GetWebServiceAddress"), server.requests.distinct())
    }
}
