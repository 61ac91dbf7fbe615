/*
 * Gson-mapped contact entry that serves as both picture data and a thread contact through its two
 * interfaces. Nullable JSON strings are exposed as non-null values, empty when absent.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.secure70.models.ContactPictureData
import com.tallera.secure70.models.ThreadContactInterface
import com.google.gson.annotations.SerializedName

data class ContactDetail(
    @SerializedName("ContactId")
    override val contactId: Int,
    @SerializedName("Name")
    private val _name: String?,
    @SerializedName("RoleId")
    override val roleId: Int,
    @SerializedName("RoleName")
    private val _roleName: String?,
    @SerializedName("Deleted")
    val deleted: Boolean,
    @SerializedName("DisableNotifications")
    val disableNotifications: Boolean,
    @SerializedName("PictureHash")
    private val _pictureHash: String?
) : ContactPictureData, ThreadContactInterface {
    val name: String get() = _name ?: ""
    val roleName: String get() = _roleName ?: ""

    override val pictureHash: String get() = _pictureHash ?: ""
    /**
     * A null hash and an empty hash both count as no picture.
     */
    override val hasPicture: Boolean get() = pictureHash.isNotEmpty()

    // Initial of the role name, or of the contact name when there is no role name
    override val firstLetter: Char get() {
        val checkString = if (roleName.isEmpty()) {
            name
        } else {
            roleName
        }

        return if (checkString.isNotEmpty()) {
            checkString[0]
        } else {
            // When both names are empty, the result is the NUL character rather than an exception;
            // for example, roleName "" and name "Ann" give 'A'.
            0.toChar()
        }
    }
}
