/*
 * Wraps the app's default SharedPreferences, reached through the application context, in typed get
 * and set helpers that Config builds its properties on. Each setter commits with apply(), so later
 * reads see the change at once while the disk write finishes in the background. clearSharedPrefs
 * wipes every key except the binary token, which it restores. The legacy getters only read fixed
 * keys and never write them.
 */
package com.tallera.common.dataAccess

import androidx.preference.PreferenceManager

import com.tallera.common.MiSecureMessagesApplication

open class DataAccessHelper {

    /**
     * Reads the token before the wipe so it can be written back afterward. If the token was null,
     * writing null leaves the key absent.
     */
    open fun clearSharedPrefs() {
        // keep the binary token across the wipe
        DataAccess.Config().binaryToken.let { binaryToken ->
            PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext)
                .edit()
                .clear()
                .apply()
            // apply() updates the in-memory preferences right away, so this later edit lands after
            // the clear and survives it.
            DataAccess.Config().binaryToken = binaryToken
        }
    }

    // region protected methods

    protected fun getSharedPreferenceString(key: String, defaultValue: String?): String? {
        // Like the other getters, this returns the default only when the key is missing; a value
        // of another type under the key makes SharedPreferences throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext)
            .getString(key, defaultValue)
    }

    /**
     * Passing null removes the key; Config relies on this to delete stored values.
     */
    protected fun setSharedPreferenceString(key: String, value: String?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext).edit()

        prefs.putString(key, value)
        prefs.apply()
    }

    // BOOLEAN

    protected fun getSharedPreferenceBoolean(key: String, defaultValue: Boolean): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext)
            .getBoolean(key, defaultValue)
    }

    protected fun setSharedPreferenceBoolean(key: String, value: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext).edit()

        prefs.putBoolean(key, value)
        prefs.apply()
    }

    // INT

    protected fun getSharedPreferenceInt(key: String, defaultValue: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext)
            .getInt(key, defaultValue)
    }

    // LONG

    protected fun getSharedPreferenceLong(key: String, defaultValue: Long): Long {
        return PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext)
            .getLong(key, defaultValue)
    }

    protected fun setSharedPreferenceInt(key: String, value: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext).edit()

        prefs.putInt(key, value)
        prefs.apply()
    }

    protected fun setSharedPreferenceLong(key: String, value: Long) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(MiSecureMessagesApplication.appContext).edit()

        prefs.putLong(key, value)
        prefs.apply()
    }

    // endregion

    // region legacy values

    val legacyIsSharedDevice: Boolean get() {
        // Each legacy getter returns its default (false, null or 0) when its key is absent.
        return getSharedPreferenceBoolean("isSharedDevice", false)
    }

    val legacySharedDeviceLicense: String? get() {
        return getSharedPreferenceString("sharedDeviceLicense", null)
    }

    val legacyCurrentUrl: String? get() {
        return getSharedPreferenceString("currentURL", null)
    }

    val legacyCurrentVersion: Int get() {
        return getSharedPreferenceInt("currentWebVersion", 0)
    }

    // endregion
}
