package com.tallera.common.composables

/**
 * Each entry's value is the lowercase word used in the prompt and dialog text.
 */
enum class Forgot(val value: String) {
    Password("password"),
    Passcode("passcode")
}
