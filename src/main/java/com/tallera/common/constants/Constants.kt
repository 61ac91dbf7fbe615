/*
 * Compile-time constants shared across the app: string keys, dotted intent-style action names,
 * download counts of 50, time and size limits, and annotation tag names. Each is a top-level const
 * val, so its value is inlined wherever it is used.
 */
package com.tallera.common.constants

// region shared constants
const val BROADCAST_MSG_ID = "msgID"
const val BROADCAST_THREAD_ID = "threadID"
const val BROADCAST_CONTACT_ID = "contactID"
const val BROADCAST_ROLE_ID = "roleId"
const val BROADCAST_ROLE_DELETED = "roleDeleted"
const val BROADCAST_LICENSE = "License"
const val BROADCAST_VERSION = "version"
const val MSG_ID = "msgId"
const val THREAD_ID = "threadId"
const val SHARED_URI = "sharedUri"
const val NOTIFICATION_THREAD_ID = "notificationThreadId"
const val DND_CHANNEL_ID = "dndNotificationChannel.channelId"
const val DND_COLOR = "dndNotificationChannel.color"
const val DND_THEME = "dndNotificationChannel.theme"
const val MESSAGE_DOWNLOAD_COUNT = 50
const val THREAD_DOWNLOAD_COUNT = 50
const val NEW_MESSAGE_CLICKED = "com.tallera.secure.ClickedNewMessageNotification"
const val MAIN_ACTIVITY_NEW_MESSAGE_CLICKED = "mainActivityNewMessageBroadcast"
const val NEW_MESSAGE_INTENT = "com.tallera.secure.NewMessageNotification"
const val ROLE_CHANGED_INTENT = "com.tallera.secure.RoleChangedNotification"
const val CONTACT_CHANGED_INTENT = "com.tallera.secure.ContactChangedNotification"
const val CONTACT_LIST_CHANGED_INTENT =
    "com.tallera.secure.ContactListChangedNotification"
const val LOGIN_INFO_CHANGED_INTENT =
    "com.tallera.secure.LoginInfoChangedNotification"
const val PASSCODE_TIMEOUT = 10000
const val AWAY_MESSAGE_TYPE = 1
/**
 * 24 * 60 * 60 = 86,400 as Int, then multiplying by 1000L makes the result a Long: 86,400,000 ms.
 */
const val DAYS_MS = 24 * 60 * 60 * 1000L
/**
 * 1024 * 100 = 102,400 bytes, as a Long.
 */
const val MAX_CONTACT_IMAGE_BYTES = 1024 * 100L
/**
 * 1024 * 1024 = 1,048,576 bytes, as a Long.
 */
const val ONE_MB = 1024 * 1024L
/**
 * A single space, not an empty string.
 */
const val EMPTY_USERNAME = " "
const val GLOBAL_CIRCLE_ID = -1

const val EMAIL_ANNOTATION_TAG = "email"
const val PHONE_ANNOTATION_TAG = "phone"
const val SPECTRUM_ANNOTATION_TAG = "spectrumLink"
const val WEB_ANNOTATION_TAG = "web"

const val NOTIFY_LICENSE = "license"
// endregion

// region rest constants
const val ACCOUNT = "account"
// endregion
