/*
 * Each thread type's SerializedName matches its value, so Gson's JSON form and value agree; text
 * holds a separate label.
 */
package com.tallera.common.enums

import com.google.gson.annotations.SerializedName

enum class ThreadTypes(val value: Int, val text: String) {
    @SerializedName("0")
    NORMAL_THREAD(0, "All"),
    @SerializedName("1")
    REPLY_BROADCAST(1, "Sender"),
    @SerializedName("2")
    BROADCAST(2, "None")
}
