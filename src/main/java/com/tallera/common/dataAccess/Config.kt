/*
 * Stores account, license-token, shared-device and notification-prompt state in the default
 * SharedPreferences through DataAccessHelper's typed helpers. Accounts, tokens and prompted
 * channel IDs are each kept as one Gson JSON string. Every change reads the whole list, edits it
 * in memory and writes it all back. saveAccount keys accounts by license, while the bulk replace
 * and logout methods key them by customer number. currentAccount looks up the account whose
 * license matches currentLicense, and deviceInfo formats app and device build details into one
 * string.
 */
package com.tallera.common.dataAccess

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.models.Account
import com.tallera.common.models.LicenseToken
import com.tallera.common.models.SharedDeviceSetup
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.util.UUID

object Config: DataAccessHelper() {

    private const val ACCOUNTS = "accounts"
    private const val LICENSE_TOKEN = "licenseToken"
    private const val CURRENT_LICENSE = "currentLicense"
    private const val CREATED_ALL_NOTIFICATION_CHANNELS = "createdAllNotificationChannels"
    private const val SHARED_DEVICE_SETUP = "sharedDeviceSetup"
    private const val BINARY_TOKEN = "binaryToken"
    private const val DO_NOT_DISTURB_PROMPTED = "doNotDisturbPrompted"
    private const val DO_NOT_DISTURB_CHANNELS = "doNotDisturbChannelsPrompted"
    const val BIOMETRIC = "biometric"

    var biometricActive: Boolean
        get() = getSharedPreferenceBoolean(BIOMETRIC, false)
        set(value) { setSharedPreferenceBoolean(BIOMETRIC, value) }

    private const val USES_SYSTEM_THEME = "usesSystemTheme"
    var usesSystemTheme: Boolean
        get() = getSharedPreferenceBoolean(USES_SYSTEM_THEME, false)
        set(value) { setSharedPreferenceBoolean(USES_SYSTEM_THEME, value)}

    /**
     * When true, every read of binaryToken returns a fresh random UUID instead of the stored
     * token; writes still go to preferences.
     */
    var testing = false
        
    /**
     * Reads as an empty string when nothing is stored, never null.
     */
    var currentLicense: String
        get() = getSharedPreferenceString(CURRENT_LICENSE, "") ?: ""
        set(value) { setSharedPreferenceString(CURRENT_LICENSE, value) }

    /**
     * Replaces every stored account of one customer with newAccounts and keeps all other accounts.
     * The customer number comes from the first element, so an empty list throws
     * IndexOutOfBoundsException. Example: stored [A(c1), B(c2)] with new [C(c1)] gives [B, C].
     */
    fun saveAccountsForCustomer(newAccounts: List<Account>) {
        val accounts = getAccountsMinusCustomer(newAccounts[0].customerNumber) + newAccounts
        setAccounts(accounts)
    }

    /**
     * Drops any stored account with the same license and appends the new one, so a re-saved
     * account moves to the end of the list.
     */
    fun saveAccount(newAccount: Account) {
        val accounts = accounts
            .filter { it.license != newAccount.license } + newAccount
        setAccounts(accounts)
    }

    /**
     * Parses the stored JSON on every read. Gson returns null for a missing (null) string, which
     * yields an empty list. The result is a new copy, so changing it does not change storage.
     */
    val accounts: List<Account> get() {
        val accountsString = getSharedPreferenceString(ACCOUNTS, null)

        return if (Gson().fromJson(accountsString, Array<Account>::class.java) != null)
            Gson().fromJson(accountsString, Array<Account>::class.java).asList()
        else emptyList()
    }

    /**
     * currentLicense is "" rather than null when unset, so this looks for an account with an empty
     * license.
     */
    val currentAccount: Account? get() {
        val currentLicense = DataAccess.Config().currentLicense
        return if (currentLicense != null)
            DataAccess.Config().getAccount(currentLicense)
        else null
    }

    /**
     * Scans in stored order and returns the first account whose license matches.
     */
    fun getAccount(license: String): Account? {
        val accounts = accounts
        for (account in accounts) {
            if ((account.license == license)) {
                return account
            }
        }

        return null
    }

    fun logoutOfCustomerAccounts(customerNumber: Int) {
        val accounts = getAccountsMinusCustomer(customerNumber)
        setAccounts(accounts)
    }

    private fun getAccountsMinusCustomer(customerNumber: Int): List<Account> {
        return accounts.filter { it.customerNumber != customerNumber }
    }

    /**
     * List minus an element removes only the first entry equal to account by equals.
     */
    fun deleteAccount(account: Account) {
        val accounts = accounts - account
        setAccounts(accounts)
    }

    fun deleteAccounts() {
        setAccounts(listOf())
    }

    /**
     * Overwrites the whole stored list. An empty list is written as "[]", which reads back as
     * empty.
     */
    private fun setAccounts(accounts: List<Account>) {
        val json = Gson().toJson(accounts)
        setSharedPreferenceString(ACCOUNTS, json)
    }

    /**
     * Keeps at most one token per license: any older one is removed and the new one is appended.
     */
    fun insertLicenseToken(licenseToken: LicenseToken) {
        val licenseTokenList = getLicenseTokenList().toMutableList().apply {
            removeIf { it.license == licenseToken.license }
            add(licenseToken)
        }
        setSharedPreferenceString(LICENSE_TOKEN, Gson().toJson(licenseTokenList))
    }

    fun getLicenseToken(license: String): LicenseToken? {
        return getLicenseTokenList().firstOrNull { it.license == license }
    }

    private fun getLicenseTokenList(): List<LicenseToken> {
        val tokensString = getSharedPreferenceString(LICENSE_TOKEN, null)

        return if (Gson().fromJson(tokensString, Array<LicenseToken>::class.java) != null)
            Gson().fromJson(tokensString, Array<LicenseToken>::class.java).asList()
        else emptyList()
    }

    fun deleteLicenseTokenList() {
        // putString with null removes the key, so later reads give an empty list and
        // getLicenseToken gives null.
        setSharedPreferenceString(LICENSE_TOKEN, null)
    }

    fun saveSharedDeviceSetup(sharedDeviceSetup: SharedDeviceSetup?) {
        // A null setup removes the key, which makes isSharedDevice false.
        sharedDeviceSetup?.let { setSharedPreferenceString(SHARED_DEVICE_SETUP, Gson().toJson(it)) } ?: setSharedPreferenceString(SHARED_DEVICE_SETUP, null)
    }

    val sharedDeviceSetup: SharedDeviceSetup? get() {
        val json = getSharedPreferenceString(SHARED_DEVICE_SETUP, null) ?: return null
        return Gson().fromJson(json, SharedDeviceSetup::class.java)
    }

    val isSharedDevice: Boolean
        get() = sharedDeviceSetup != null

    var binaryToken: String?
        get() = if (testing)
            UUID.randomUUID().toString()
        else getSharedPreferenceString(BINARY_TOKEN, null)
        set(token) {
            setSharedPreferenceString(BINARY_TOKEN, token)
        }

    var createdAllNotificationChannels: Boolean
        get() = getSharedPreferenceBoolean(CREATED_ALL_NOTIFICATION_CHANNELS, false)
        set(didSet) = setSharedPreferenceBoolean(CREATED_ALL_NOTIFICATION_CHANNELS, didSet)

    /**
     * Produces a string like { appVersion = "V"; deviceModel = "MODEL(DEVICE)"; localizedModel =
     * "kernel(INCREMENTAL)"; machineIdentifier = "PRODUCT"; operatingSystem = "RELEASE"; }.
     * appVersion holds the text NameNotFoundException if this package's info cannot be found.
     */
    val deviceInfo: String get() {
        val context = MiSecureMessagesApplication.appContext
        val appVersion = try {
                context.getPackageInfo().versionName
            } catch (e: PackageManager.NameNotFoundException) {
                "NameNotFoundException"
            }

        val deviceModel = Build.MODEL // device
        val localizedModel = System.getProperty("os.version") // OS Version
        val machineIdentifier = Build.PRODUCT // Product
        val operatingSystem = Build.VERSION.RELEASE // Version Name

        var info = "{ "
        info += "appVersion = \"$appVersion\"; "
        info += "deviceModel = \"${deviceModel}(${Build.DEVICE})\"; "
        info += "localizedModel = \"${localizedModel}(${Build.VERSION.INCREMENTAL})\"; "
        info += "machineIdentifier = \"$machineIdentifier\"; "
        info += "operatingSystem = \"$operatingSystem\"; }"

        return info
    }

    fun Context.getPackageInfo(): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION") packageManager.getPackageInfo(packageName, 0)
        }

    var doNotDisturbPrompted: Boolean
        get() = getSharedPreferenceBoolean(DO_NOT_DISTURB_PROMPTED, false)
        set(value) { setSharedPreferenceBoolean(DO_NOT_DISTURB_PROMPTED, value) }

    /**
     * A missing key defaults to "[]" (emptyList().toString()), which parses as an empty array.
     * Malformed JSON is caught and also gives an empty list.
     */
    private fun getDoNotDisturbChannelPrompted(): List<String> {
        val list: String = getSharedPreferenceString(DO_NOT_DISTURB_CHANNELS, null)?:
        emptyList<String>().toString()
        return try {
            Gson().fromJson(list, Array<String>::class.java).toList()
        } catch (ex: JsonSyntaxException) {
            emptyList()
        }
    }
    fun hasDoNotDisturbChannelPrompted(channelId: String): Boolean =
        getDoNotDisturbChannelPrompted().contains(channelId)

    fun addToDoNotDisturbChannelPrompted(value: String) =
        getDoNotDisturbChannelPrompted().let { list ->
            if (!list.contains(value)) {
                setSharedPreferenceString(DO_NOT_DISTURB_CHANNELS, Gson().toJson(list + value))
            }
        }
}
