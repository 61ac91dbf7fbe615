/*
 * Holds the system configuration the app receives as a JSON response, decoded by Gson into one
 * immutable object. Each property's @SerializedName gives the exact, capitalised JSON key that
 * Gson matches when filling it, so the Kotlin property names can change without affecting
 * decoding. The nested ComplexityRules and MenuURL values, and the AuthModes, RegistrationModes
 * and DialingMode enums, are decoded by the same Gson pass through their own declared types.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.RegistrationModes
import com.tallera.secure68.models.enums.DialingMode
import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals, hashCode, toString and copy all take every constructor property
 * into account, so two configs compare equal only when all fields match. The constructor declares
 * no default values, so code that builds an instance directly must pass every field, and nothing
 * here sets any value itself.
 */
data class SystemConfig(
    @SerializedName("IsStatusUpdateUrl")
    val isStatusUpdateURL: String,
    @SerializedName("AllowDeviceToDevice")
    val allowDeviceToDevice: Boolean,
    @SerializedName("SystemName")
    val systemName: String,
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
    val menuUrls: List<MenuURL>,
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
    val authenticationResource: String,
    @SerializedName("AgentAuthenticationMode")
    val agentAuthenticationMode: AuthModes,
    @SerializedName("AgentAuthenticationResource")
    val agentAuthenticationResource: String,
    @SerializedName("DialingMode")
    val dialingMode: DialingMode,
    @SerializedName("GenesisDisaNum")
    val genesisDisaNum: String,
    @SerializedName("GenesisCode")
    val genesisCode: String,
    @SerializedName("HideContactPhone")
    val hideContactPhone: Boolean
)
