/*
 * Carries data from the old app storage into the current Config storage: accounts come from the
 * legacy SQLite accounts table with their passwords decrypted, and shared-device details and the
 * current license come from Config. Everything is read first, then old preferences, the database,
 * cache and files are deleted, and only the values that were found are saved back.
 */
package com.tallera.secure.migrator

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.tallera.common.composables.systemThemeAvailable
import com.tallera.common.dataAccess.DataAccess.Config
import com.tallera.common.dataAccess.DataAccess.Encryption
import com.tallera.common.models.Account
import com.tallera.common.models.SharedDeviceSetup

class Migrator(private val context: Context) {
    private val tag = "migrator"

    fun migrate() {
        val oldAccounts = getLegacySqlAccounts()
        val oldSharedDeviceInfo = getLegacySharedDeviceInfo()
        val oldCurrentLicense = Config().currentLicense
        // All values are captured before this call, because it deletes the legacy database and
        // clears shared preferences.
        clearLegacyData()
        if (oldAccounts.isNotEmpty()) {
            Config().saveAccountsForCustomer(oldAccounts)
        }
        if (oldSharedDeviceInfo != null) {
            Config().saveSharedDeviceSetup(oldSharedDeviceInfo)
        }
        if (oldCurrentLicense != null) {
            Config().currentLicense = oldCurrentLicense
        }
        // Set after the wipe; when the system theme is unavailable the flag is not written.
        if (systemThemeAvailable()) {
            Config().usesSystemTheme = true
        }
    }

    private fun clearLegacyData() {
        Log.d(tag, "Deleting old app data")
        Config().clearSharedPrefs()
        context.deleteDatabase("msm1.db")
        // Deletes cacheDir and filesDir with their contents; deleteRecursively returns false on a
        // partial failure, and that result is ignored here.
        context.cacheDir.deleteRecursively()
        context.filesDir.deleteRecursively()
    }

    private fun getLegacySqlAccounts(): ArrayList<Account> {
        val oldAccounts = arrayListOf<Account>()
        val accountCols = arrayOf(
            "license",
            "systemName",
            "login",
            "password",
            "url",
            "webServiceVersion",
            "contactID",
            "deviceID",
            "webServiceError",
            "color",
            "isLight"
        )
        // Opens the legacy database as it is; no schema is created or upgraded
        val db = object : SQLiteOpenHelper(context, "msm1.db", null, 9) {
            override fun onCreate(db: SQLiteDatabase?) {
            }

            override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            }
        }
        // Selects every row of accounts with columns in accountCols order; getAccount reads them
        // by those positions.
        val cursor = db.readableDatabase.query(
            "accounts",
            accountCols,
            null,
            null,
            null,
            null,
            null
        )
        // An empty table yields an empty list, so migrate saves no accounts.
        if (cursor.moveToFirst()) {
            do {
                oldAccounts.add(getAccount(cursor))
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return oldAccounts
    }

    private fun getAccount(cursor: Cursor): Account {
        val license = cursor.getString(0)
        val systemName = cursor.getString(1)
        val login = cursor.getString(2)
        // Tries decryptPassword first, falls back to decryptString, and uses a single space if
        // both return null.
        val psw =
            Encryption().decryptPassword(cursor.getString(3)) ?: run {
                Log.d(tag, "old encryption")
                Encryption().decryptString(cursor.getString(3)) ?: " "
            }
        val url = cursor.getString(4)
        val version = cursor.getInt(5)
        val contactId = cursor.getInt(6)
        // Indexes 7 and 8 (deviceID, webServiceError) are selected but not read into the Account.
        val color = cursor.getInt(9)
        val isLight = cursor.getInt(10)
        return Account(
            license,
            contactId,
            isLight,
            psw,
            systemName,
            color,
            url,
            login,
            version,
        )
    }

    private fun getLegacySharedDeviceInfo(): SharedDeviceSetup? {
        if (Config().legacyIsSharedDevice) {
            Log.d(tag, "Migrating shared device info")
            // Returns null when the shared-device flag is off or the license or URL is missing;
            // the version is used as stored.
            val license = Config().legacySharedDeviceLicense ?: return null
            val currentUrl = Config().legacyCurrentUrl ?: return null
            val currentVersion = Config().legacyCurrentVersion
            return SharedDeviceSetup(license, currentUrl, currentVersion)
        }
        return null
    }
}
