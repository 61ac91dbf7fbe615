/*
 * Writes msm1.db and default preferences in the old app's layout, launches, and checks what is
 * carried over. Both accounts must arrive in insertion order. The shared-device licence, URL and
 * version must arrive as one SharedDeviceSetup. The old database file and the legacy shared-device
 * flag must be gone. "Day shift" has a password encrypted with DataAccess.Encryption and comes
 * back as "secret". "Front desk" has a plain-text password and comes back as a single space.
 */
package com.tallera.secure.migrator

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.preference.PreferenceManager
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.SharedDeviceSetup
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class MigratorTest : AppTest() {

    /** The database and preferences the old app leaves behind. */
    private fun oldAppData() {
        // getDatabasePath only gives a path, so its folder is created before SQLite opens the
        // file.
        val file = AppLauncher.app.getDatabasePath("msm1.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE accounts (license TEXT, systemName TEXT, login TEXT, password TEXT, url TEXT, " +
                    "webServiceVersion INTEGER, contactID INTEGER, deviceID TEXT, webServiceError INTEGER, color INTEGER, isLight INTEGER)"
            )
            fun row(license: String, name: String, password: String, url: String, version: Int) = ContentValues().apply {
                put("license", license); put("systemName", name); put("login", "user"); put("password", password)
                put("url", url); put("webServiceVersion", version); put("contactID", 5); put("deviceID", "d")
                put("webServiceError", 0); put("color", 0); put("isLight", 1)
            }
            val day = account("1008.1.CD34")
            // The password goes through the app's own encryption so that the migrator can decrypt
            // it back to "secret".
            db.insert("accounts", null, row(day.license, "Day shift", DataAccess.Encryption().encryptPassword("secret"), day.url, 8))
            db.insert("accounts", null, row("1007.1.AB12", "Front desk", "not-encrypted", account("1007.1.AB12").url, 7))
            db.version = 9
        }
        // commit() writes before returning, so the values are stored before launch reads them.
        PreferenceManager.getDefaultSharedPreferences(AppLauncher.app).edit()
            .putBoolean("isSharedDevice", true)
            .putString("sharedDeviceLicense", "1008.1.1.EF56")
            .putString("currentURL", account("1008.1.1.EF56").url)
            .putInt("currentWebVersion", 8)
            .putBoolean("doNotDisturbPrompted", true)
            .commit()
    }

    @Test
    fun theOldAppsAccountsAreCarriedOverAndItsDataRemoved() {
        oldAppData()

        AppLauncher.launch()

        val accounts = DataAccess.Config().accounts
        assertEquals(listOf("1008.1.CD34", "1007.1.AB12"), accounts.map { it.license })
        assertEquals(listOf("secret", " "), accounts.map { it.password })
        // The three values come from the preferences sharedDeviceLicense, currentURL and
        // currentWebVersion.
        assertEquals(SharedDeviceSetup("1008.1.1.EF56", account("1008.1.1.EF56").url, 8), DataAccess.Config().sharedDeviceSetup)
        assertFalse(AppLauncher.app.getDatabasePath("msm1.db").exists())
        assertFalse(DataAccess.Config().legacyIsSharedDevice)
    }
}
