/*
 * Holds password complexity settings parsed by Gson and checks a candidate string against them.
 * passesRules gives a single verdict and stops at the first rule that fails. getRulesList instead
 * reports each active rule with its own pass flag, ready for display. Only length and the four
 * character classes are checked here; the lockout, expiry and reuse values are not read by these
 * checks.
 */
package com.tallera.secure70.networking.resultClasses

import com.google.gson.annotations.SerializedName

data class ComplexityRules(
    @SerializedName("FailuresTillLockout")
    val failuresTillLockout: Int,
    @SerializedName("MinimumLength")
    val minimumLength: Int,
    @SerializedName("RequireUpperCase")
    val requireUpperCase: Boolean,
    @SerializedName("RequireLowerCase")
    val requireLowerCase: Boolean,
    @SerializedName("RequireNumber")
    val requireNumber: Boolean,
    @SerializedName("RequireSpecial")
    val requireSpecial: Boolean,
    @SerializedName("ExpirationDays")
    val expirationDays: Int,
    @SerializedName("ReuseLimit")
    val reuseLimit: Int
) {
    /**
     * True when any checked rule is active; for example, minimumLength 0 with all four flags false
     * gives false.
     */
    fun hasRules() = minimumLength > 0 || requireLowerCase || requireUpperCase || requireNumber || requireSpecial
    fun passesRules(value: String): Boolean {
        // With no active rule, any value passes, even an empty one.
        if (!hasRules()) {
            return true
        }

        if (value == "") {
            return false
        }

        if (value.length < minimumLength) {
            return false
        }

        // Regex.matches must cover the whole string, so the .* on both sides lets the class appear
        // anywhere; for example, "abc1" passes the number check.
        if (requireNumber && !Regex(".*[0-9].*").matches(value)) {
            return false
        }

        if (requireUpperCase && !Regex(".*[A-Z].*").matches(value)) {
            return false
        }

        if (requireLowerCase && !Regex(".*[a-z].*").matches(value)) {
            return false
        }

        if (requireSpecial && !Regex(".*[`~!@#\$%^&*()\\-_+={\\[}\\]|\\\\:;\"'<,>.?/].*").matches(value)) {
            return false
        }

        return true
    }

    fun getRulesList(value: String): List<Pair<String, Boolean>> {
        val rules = mutableListOf<Pair<String, Boolean>>()
        if (minimumLength > 0) {
            rules.add(Pair(String.format("Minimum length %d", minimumLength), value.length >= minimumLength))
        }
        if (requireUpperCase) {
            rules.add(Pair("Upper case", Regex(".*[A-Z].*").matches(value)))
        }
        if (requireLowerCase) {
            rules.add(Pair("Lower case", Regex(".*[a-z].*").matches(value)))
        }
        if (requireNumber) {
            rules.add(Pair("Number", Regex(".*[0-9].*").matches(value)))
        }
        if (requireSpecial) {
            rules.add(Pair("Special character", Regex(".*[`~!@#\$%^&*()\\-_+={\\[}\\]|\\\\:;\"'<,>.?/].*").matches(value)))
        }

        return rules
    }
}
