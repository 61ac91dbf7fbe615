/*
 * Gson-mapped contact that serves both as a picture source and as a selectable recipient. Nullable
 * text fields surface through getters that fall back to empty strings, and the selection methods
 * defer to a SelectedRecipientsList.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.secure70.models.ContactPictureData
import com.tallera.secure70.models.MsmDate
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.models.SelectedRecipientsList
import com.google.gson.annotations.SerializedName

class ListContact(contactId: Int, @SerializedName("Name") private val _name: String?,
                       @SerializedName("DisableNotifications") val disableNotifications: Boolean, @SerializedName("AwayMessage") private val _awayMessage: String?,
                       @SerializedName("PictureHash") private val _pictureHash: String?,
                       @SerializedName("PhoneNumber") private val _phoneNumber: String?,
                       @SerializedName("DevicePhoneNumbers") val devicePhoneNumbers: List<String>?,
                       @SerializedName("Hidden") val hidden: Boolean, @SerializedName("Inactive") val inactive: Boolean, @SerializedName("AwayStart") val awayStart: MsmDate, @SerializedName("AwayEnd") val awayEnd: MsmDate): ContactPictureData, Recipient {
    /**
     * The body property keeps the ContactId mapping on its backing field.
     */
    @SerializedName("ContactId") override val contactId: Int = contactId
    override val name: String get() { return _name ?: "" }
    val awayMessage: String get() { return _awayMessage ?: "" }
    override val pictureHash: String get() { return _pictureHash ?: "" }
    val phoneNumber: String get() { return _phoneNumber ?: "" }
    /**
     * Selection toggles by id, while containsRecipient hands over the whole object.
     */
    override fun toggleRecipientSelected(list: SelectedRecipientsList) {
        list.toggleContactIdSelected(contactId)
    }

    override fun containsRecipient(list: SelectedRecipientsList): Boolean {
        return list.containsContact(this)
    }

    override fun isUserContact(userContactId: Int): Boolean {
        return contactId == userContactId
    }

    /**
     * A null hash becomes an empty string, so it also counts as no picture.
     */
    override val hasPicture: Boolean get() {
        return pictureHash.isNotEmpty()
    }

    /**
     * An empty name yields the character with code 0; otherwise the first character, so "Ann"
     * gives 'A'.
     */
    override val firstLetter: Char
        get() { return if (name.lastIndex >= 0) name[0] else 0.toChar()}
    /**
     * Contact id 42 yields the key "42.contact".
     */
    override val key: String get() { return "$contactId.contact" }
}
