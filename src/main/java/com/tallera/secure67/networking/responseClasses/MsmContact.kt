/*
 * Holds one contact's profile as parsed by Gson from a JSON response, mapping each PascalCase key
 * to a Kotlin property. It covers the name and phone number, notification and visibility flags, an
 * away message with its start and end MsmDate, and picture presence with a version number.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.models.MsmDate
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals and copy() cover all eleven fields, so two contacts that differ only in
 * pictureVersion compare unequal.
 */
data class MsmContact(@SerializedName("ContactId")
                      val contactId:Int,
                      @SerializedName("Name")
                      val name:String,
                      @SerializedName("DisableNotifications")
                      val disableNotifications:Boolean,
                      @SerializedName("AwayMessage")
                      val awayMessage:String,
                      @SerializedName("AwayStart")
                      val awayStart:MsmDate,
                      @SerializedName("AwayEnd")
                      val awayEnd:MsmDate,
                      @SerializedName("HasPicture")
                      val hasPicture:Boolean,
                      @SerializedName("PictureVersion")
                      val pictureVersion:Int,
                      @SerializedName("PhoneNumber")
                      val phoneNumber:String,
                      @SerializedName("Hidden")
                      val hidden:Boolean,
                      @SerializedName("Inactive")
                      val inactive:Boolean)
