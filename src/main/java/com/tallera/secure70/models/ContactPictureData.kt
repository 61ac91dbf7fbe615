/*
 * Exposes a contact's id, picture presence, optional picture hash and first letter.
 */
package com.tallera.secure70.models

interface ContactPictureData {
    val hasPicture: Boolean
    val firstLetter: Char
    val contactId: Int
    val pictureHash: String?
}
