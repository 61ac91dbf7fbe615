/*
 * Standalone helpers for license strings, photo orientation, durations, text escaping,
 * spectrum-link markers, biometric and settings checks, and Bundle compatibility. The functions
 * share no state and don't call one another. getFileProviderUri, airplaneModeOn and createSeconds
 * reach the app through MiSecureMessagesApplication.appContext instead of a passed Context.
 */
package com.tallera.common.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.compose.ui.focus.FocusRequester
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.tallera.common.BuildConfig
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.R
import com.tallera.common.models.MsmSpectrumLink
import java.io.File
import java.io.Serializable
import java.time.Duration
import java.util.Calendar
import java.util.regex.Pattern

/**
 * Returns the text after the last slash: "a/b/page" gives "page", a trailing slash gives an empty
 * string, and text with no slash comes back whole.
 */
fun getPageName(url: String): String {
    val ss = url.split("/").toTypedArray()
    return ss[ss.size - 1]
}

fun isSharedDeviceLicense(license: String): Boolean {
    // Needs exactly four dot-separated parts with 1 as the third, so "12.34.1.Ab9Z" matches but
    // "12.34.2.Ab9Z" does not.
    return Pattern.compile("^\\d+\\.\\d+\\.1\\.([a-zA-Z\\d]){4}$").matcher(license).matches()
}

/**
 * Maps the EXIF orientation tag to degrees for rotateBitmap; a missing tag reads as normal, and
 * mirrored or transposed orientations also give 0.
 */
fun getExifRotation(file: File): Float {
    return ExifInterface(
        file
    ).getAttributeInt(
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL
    ).let {
        when (it) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    }
}

/**
 * Returns a new filtered bitmap; 90 or 270 degrees swaps its width and height.
 */
fun rotateBitmap(bitmap: Bitmap, rotation: Float): Bitmap {
    val matrix = Matrix().apply {
        postRotate(rotation)
    }
    return Bitmap.createBitmap(
        bitmap, 0, 0,
        bitmap.width, bitmap.height,
        matrix, true,
    )
}

fun getIndefiniteCalendar(): Calendar {
    val cal = Calendar
        .getInstance()
        .apply { timeInMillis = 11455192800000L }
    return cal
}

/**
 * Splits on single spaces only, so extra spaces leave empty words that pass through: "ab  cd"
 * becomes "Ab  Cd".
 */
fun String.capitalizeFirstLetters(): String {
    return split(" ").joinToString(" ") { word ->
        if (word.isNotEmpty()) {
            word[0].titlecase() + word.substring(1)
        } else {
            word
        }
    }
}

/**
 * Seconds within the current minute: 125 s gives 5.
 */
fun Duration.getSecondsPart(): Int {
    return (this.seconds % 60).toInt()
}

/**
 * Total whole minutes, not wrapped at 60: 3700 s gives 61, beside getSecondsPart's 40.
 */
fun Duration.getMinutesPart(): Int {
    return this.toMinutes().toInt()
}

fun goToSystemAppSettings(context: Context){
    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        data = Uri.fromParts("package",context.packageName, null)
    })
}

/**
 * FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside the paths
 * configured for this authority.
 */
fun File.getFileProviderUri(): Uri {
    return FileProvider.getUriForFile(
        MiSecureMessagesApplication.appContext,
        "com.tallera.secure.provider",
        this
    )
}

fun hasBiometricHardware(context: Context): Boolean {
    return BiometricManager.from(context)
        .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
}

/**
 * True only when strong biometrics are usable now; no hardware, no enrollment or any other status
 * gives false.
 */
fun hasStrongBiometricEnrolled(context: Context): Boolean {
    return BiometricManager.from(context)
        .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
}

fun hasWeakBiometricEnrolled(context: Context): Boolean {
    return BiometricManager.from(context)
        .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
}

/**
 * Takes the first dot-separated part as an Int: "12.34.1.Ab9Z" gives 12; a non-numeric part throws
 * NumberFormatException.
 */
fun groupNumberFromLicense(license: String):Int = license.split(Regex("\\."))[0].toInt()

fun airplaneModeOn():Boolean {
    return Settings.Global.getInt(
        MiSecureMessagesApplication.appContext.contentResolver,
        Settings.Global.AIRPLANE_MODE_ON, 0
    ) != 0
}

/**
 * Because T is reified, the older-API cast is checked at runtime, so a stored value of another
 * type throws ClassCastException.
 */
inline fun <reified T : Serializable> Bundle.getSerializableCompat(key: String, className: Class<T>):T?{
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, className)
    } else {
        // we need to suppress this warning because the issue is handled
        // in getSerializableCompat
        @Suppress("DEPRECATION")
        getSerializable(key) as T?
    }
}

fun String.replaceEscapeCharacters():String{
    // Backslashes are doubled first so the backslashes added by later replacements are not doubled
    // again; a tab becomes backslash plus t.
    return this.replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\b", "\\b")
        .replace("\u000C", "\\f")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t");
}

fun String.replaceSpectrumLinks(): String {
    // Non-greedy, so each marker pair is matched separately: "aMSMSPECTRUMLINK123MSMSPECTRUMLINKb"
    // becomes "a123b".
    val matcher = Pattern.compile("MSMSPECTRUMLINK(.*?)MSMSPECTRUMLINK").matcher(this)
    val list = ArrayList<MsmSpectrumLink>()
    while (matcher.find()) {
        matcher.toMatchResult().group()?.let {
            val displayNumber: String = matcher.toMatchResult().group(1)
            val startIndex = matcher.start()
            val endIndex = matcher.end()
            val spectrumLink = MsmSpectrumLink(
                displayNumber, startIndex, endIndex
            )
            list.add(spectrumLink)
        }
    }
    var resultText = this
    list.forEachIndexed { index, link ->
        val previousLinks = list
            .filterIndexed { filterIndex, _ ->
                filterIndex < index
            }
        // Earlier replacements have already changed the text's length, so the sum of
        // replacedLengthDifference over earlier links is subtracted to map this link's original
        // offsets into resultText.
        val previousLinksLengthDifferenceCumulative = previousLinks
            .fold(0) { accumulator, spectrumLink ->
                accumulator + spectrumLink.replacedLengthDifference
            }
        val previousLinkStartIndex = link.startIndex - previousLinksLengthDifferenceCumulative
        val previousLinkEndIndex = link.endIndex - previousLinksLengthDifferenceCumulative
        resultText = resultText.replaceRange(
            startIndex = previousLinkStartIndex,
            endIndex = previousLinkEndIndex,
            replacement = link.displayNumber
        )
    }
    return resultText
}

fun FocusRequester.safeRequestFocus() {
    // An IllegalStateException from requestFocus is swallowed, so the call does nothing instead of
    // throwing.
    try {
        requestFocus()
    } catch (e: IllegalStateException) {
    }
}

fun isAppCenterBuild(): Boolean = BuildConfig.APP_CENTER_BUILD_ID != null

/**
 * Splits total seconds into minutes and remaining seconds for plural resources: 125 gives the
 * minutes text for 2 and seconds text for 5 joined by " and ", 120 only minutes, 45 only seconds.
 */
fun createSeconds(second: Int): String {
    val minute = second / 60
    val seconds = second % 60

    val secondsString =
        MiSecureMessagesApplication.appContext.resources.getQuantityString(
            R.plurals.seconds,
            seconds,
            seconds
        )
    val minutesString =
        MiSecureMessagesApplication.appContext.resources.getQuantityString(
            R.plurals.minutes,
            minute,
            minute
        )
    return if (minute != 0) {
        when (seconds) {
            0 -> minutesString
            else -> "$minutesString and $secondsString"
        }
    } else {
        secondsString
    }
}
