/*
 * Checks that Config keeps account passwords and license tokens encrypted in the default shared
 * preferences yet returns them intact. Encryption's decrypt functions must return null, not throw,
 * for text that was never encrypted or has been altered.
 */
package com.tallera.common.dataAccess

import android.content.Context
import android.util.Base64
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.models.Account
import com.tallera.common.models.LicenseToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ConfigEncryptionTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext<Context>())

    @Test fun storedAccountAndTokenRoundTripEncrypted() {
        val account = Account("1008.1.CD34", 5, 1, "s3cret pässword", "North", 0, "http://localhost:8089/c/1008/ws/MsmService.asmx", "ann", 8)
        Config.saveAccount(account)
        Config.currentLicense = account.license
        // The raw stored accounts text must not hold the password. currentAccount is read only
        // after currentLicense is set, because it is looked up by that license.
        assertFalse(prefs.getString("accounts", "")!!.contains("s3cret"))
        assertEquals(account, Config.currentAccount)

        Config.insertLicenseToken(LicenseToken("1008.1.CD34", "tok-1"))
        // A second insert for the same license must replace the first, so the read below expects
        // tok-2.
        Config.insertLicenseToken(LicenseToken("1008.1.CD34", "tok-2"))
        // Even the license text must be absent from the stored licenseToken value.
        assertFalse(prefs.getString("licenseToken", "")!!.contains("1008.1.CD34"))
        assertEquals(LicenseToken("1008.1.CD34", "tok-2"), Config.getLicenseToken("1008.1.CD34"))
    }

    @Test fun decryptingForeignTextGivesNull() {
        assertNull(Encryption.decryptPassword("not encrypted"))
        val bytes = Base64.decode(Encryption.encryptToken("abc"), Base64.NO_WRAP)
        // Adding one to the last decoded byte changes the ciphertext but keeps it valid Base64, so
        // the null must come from decryptToken rejecting the data.
        bytes[bytes.size - 1] = (bytes[bytes.size - 1] + 1).toByte()
        val tampered = Base64.encodeToString(bytes, Base64.NO_WRAP)
        assertNull(Encryption.decryptToken(tampered))
    }
}
