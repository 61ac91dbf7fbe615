/*
 * Holds the system configuration the server returns, mapped from JSON by Gson through each field's
 * SerializedName key. Values that may arrive as null (text fields and the menu URL list) are kept
 * in private nullable fields. Public getters expose them as non-null, using an empty string or
 * empty list in place of null. The raw allowed-link-types integer is exposed only as an
 * AllowedLinkTypesToCopy built from it.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.RegistrationModes
import com.tallera.secure70.models.AllowedLinkTypesToCopy
import com.tallera.secure70.models.enums.DialingMode
import com.google.gson.annotations.SerializedName

/**
 * Because Gson sets fields by reflection, a key absent from the JSON leaves a reference field null
 * and a primitive field at zero or false; only the underscored fields are declared nullable and
 * then guarded below.
 */
data class SystemConfig(
    @SerializedName("IsStatusUpdateUrl")
    private val _isStatusUpdateURL: String?,
    @SerializedName("AllowDeviceToDevice")
    val allowDeviceToDevice: Boolean,
    @SerializedName("SystemName")
    private val _systemName: String?,
    @SerializedName("PasswordComplexity")
    val passwordComplexity: ComplexityRules,
    @SerializedName("PasscodeComplexity")
    val passcodeComplexity: ComplexityRules,
    @SerializedName("RegistrationMode")
    val registrationMode: RegistrationModes,
    @SerializedName("SessionTimeout")
    val sessionTimeout: Int,
    @SerializedName("ContactsVersion")
    val contactsVersion: Int,
    @SerializedName("AttachmentSize")
    val attachmentSize: Int,
    @SerializedName("Attachments")
    val attachments: Boolean,
    @SerializedName("AllowRoles")
    val allowRoles: Boolean,
    @SerializedName("AllowUserEditDisplayName")
    val allowUserEditDisplayName: Boolean,
    @SerializedName("AllowUserEditInterval")
    val allowUserEditInterval: Boolean,
    @SerializedName("AllowUserEditPhoneNumber")
    val allowUserEditPhoneNumber: Boolean,
    @SerializedName("AllowUserEditPicture")
    val allowUserEditPicture: Boolean,
    @SerializedName("AllowUserEditEmail")
    val allowUserEditEmail: Boolean,
    @SerializedName("AllowUserDisableNotifications")
    val allowUserDisableNotifications: Boolean,
    @SerializedName("AllowUserEditPersonalCircle")
    val allowUserEditPersonalCircle: Boolean,
    @SerializedName("MenuUrls")
    private val _menuUrls: List<GroupMenuUrl>?,
    @SerializedName("MaxContactsPerThread")
    val maxContactsPerThread: Int,
    @SerializedName("AllowContactAwayMessageEdit")
    val allowContactAwayMessageEdit: Boolean,
    @SerializedName("AllowContactQuickPhraseEdit")
    val allowContactQuickPhraseEdit: Boolean,
    @SerializedName("AllowContactAccessGallery")
    val allowContactAccessGallery: Boolean,
    @SerializedName("IsVersionApi")
    val isVersionAPI: Int,
    @SerializedName("AuthenticationMode")
    val authenticationMode: AuthModes,
    @SerializedName("AuthenticationResource")
    private val _authenticationResource: String?,
    @SerializedName("AgentAuthenticationMode")
    val agentAuthenticationMode: AuthModes,
    @SerializedName("AgentAuthenticationResource")
    private val _agentAuthenticationResource: String?,
    @SerializedName("DialingMode")
    val dialingMode: DialingMode,
    @SerializedName("GenesisDisaNum")
    private val _genesisDisaNum: String?,
    @SerializedName("GenesisCode")
    private val _genesisCode: String?,
    @SerializedName("HideContactPhone")
    val hideContactPhone: Boolean,
    @SerializedName("AllowContactSilentNormal")
    val allowContactSilentNormal: Boolean,
    @SerializedName("AllowContactSilentHiPri")
    val allowContactSilentHiPri: Boolean,
    @SerializedName("AwayLimit")
    val awayLimit: Int,
    @SerializedName("AllowDialFunction")
    val allowDialFunction: Boolean,
    @SerializedName("AllowProtectedDialing")
    val allowProtectedDialing: Boolean,
    @SerializedName("RolesVersion")
    val rolesVersion: Int,
    @SerializedName("NotificationIntervalLimit")
    val notificationIntervalLimit: Int,
    @SerializedName("AllowedLinkTypesToCopy")
    private val _allowedLinkTypesToCopy: Int
) {
    /**
     * Added default value to Null keys.
     */
    val isStatusUpdateURL: String
        get() = _isStatusUpdateURL.orEmpty()
    // Recomputed on every read, so a null name gives an empty string each time rather than a
    // stored copy.
    val systemName: String
        get() = _systemName.orEmpty()
    // A missing MenuUrls array yields an empty list, so callers can iterate without a null check.
    val menuUrls: List<GroupMenuUrl>
        get() = _menuUrls ?: listOf()
    // An absent AuthenticationResource becomes an empty string, whatever authenticationMode holds.
    val authenticationResource: String
        get() = _authenticationResource.orEmpty()
    // Same null-to-empty handling as the field above, applied to the agent's authentication
    // resource.
    val agentAuthenticationResource: String
        get() = _agentAuthenticationResource.orEmpty()
    // Returns an empty string when GenesisDisaNum was null or missing.
    val genesisDisaNum: String
        get() = _genesisDisaNum.orEmpty()
    // Returns an empty string when GenesisCode was null or missing.
    val genesisCode: String
        get() = _genesisCode.orEmpty()
    // Builds a new AllowedLinkTypesToCopy from the raw integer on each access, with nothing
    // cached; a missing key reaches it as zero.
    val allowedLinksTypesToCopy: AllowedLinkTypesToCopy
        get() = AllowedLinkTypesToCopy(_allowedLinkTypesToCopy)
}
