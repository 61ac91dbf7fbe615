/*
 * Pairs each notification sound with its channel-id prefix, display label, file name and raw
 * resource, and builds channel ids and resource URIs from them; getDefinition turns a stored sound
 * name back into a constant.
 */
package com.tallera.common.enums

import android.net.Uri
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.R

enum class NotificationChannelDefinitions(val soundName: String, val soundLabel: String, val fileName: String, val soundResource: Int) {
    Silent("silent", "Silent", "silent", R.raw.silent),
    Alarm("alarm", "Alarm", "alarm.wav", R.raw.alarm),
    Burst("burst", "Burst", "burst.wav", R.raw.burst),
    Chimes("chimes", "Chimes",  "chimes.wav", R.raw.chimes),
    ElectricKeyboard("electric_keyboard", "Electric Keyboard", "electric_keyboard.wav", R.raw.electric_keyboard),
    Morse("morse", "Morse", "morse.wav", R.raw.morse),
    Pager("pager", "Pager", "pager.wav", R.raw.pager),
    Ringin("ringin", "Ringin", "ringin.wav", R.raw.ringin),
    Soft("soft", "Soft", "soft.wav", R.raw.soft),
    Space("space", "Space", "space.wav", R.raw.space),
    TranceBass("trance_bass", "Trance Bass", "trance_bass.wav", R.raw.trance_bass),
    Triad("triad", "Triad", "triad.wav", R.raw.triad);

    /**
     * Appends priority to soundName, and adds "Dnd" only for priority 2 with doNotDisturb set:
     * Chimes gives "chimes1" for (1, true) and "chimes2Dnd" for (2, true).
     */
    fun getChannelId(priority: Int, doNotDisturb: Boolean) : String {
        val baseChannelId = "$soundName$priority"
        return if (doNotDisturb && priority == 2)
            "${baseChannelId}Dnd"
        else baseChannelId
    }

    /**
     * Rebuilt on each read from the application context's package name, so appContext must be set
     * before this is used.
     */
    val soundUri : Uri
        get() {
            return Uri.parse("android.resource://${MiSecureMessagesApplication.appContext.packageName}/$soundResource")
        }

    companion object {
        /**
         * Matches ignoring case, so "CHIMES" returns Chimes; an unknown or empty name returns
         * Ringin.
         */
        fun getDefinition(soundName: String) : NotificationChannelDefinitions =
            entries.firstOrNull {
                it.soundName.equals(soundName, ignoreCase = true)
            } ?: Ringin
    }
}
