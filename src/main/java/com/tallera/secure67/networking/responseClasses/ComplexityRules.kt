/*
 * Carries a password policy from the server and checks a candidate password against it.
 * passesRules gives a single pass or fail, while getRulesList reports each enabled rule with its
 * own result for display. Both use the same patterns, but only passesRules treats an empty policy
 * as a pass. The lockout, expiration and reuse fields are carried but not checked here.
 */
package com.tallera.secure67.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class ComplexityRules(
    @SerializedName("FailuresTillLockout") val failuresTillLockout: Int,
    @SerializedName("MinimumLength") val minimumLength: Int,
    @SerializedName("RequireUpperCase") val requireUpperCase: Boolean,
    @SerializedName("RequireLowerCase") val requireLowerCase: Boolean,
    @SerializedName("RequireNumber") val requireNumber: Boolean,
    @SerializedName("RequireSpecial") val requireSpecial: Boolean,
    @SerializedName("ExpirationDays") val expirationDays: Int,
    @SerializedName("ReuseLimit") val reuseLimit: Int
) {
    /**
     * A minimumLength of 0 or less with every flag false counts as no policy.
     */
    fun hasRules(): Boolean {
        return minimumLength > 0 || requireLowerCase || requireUpperCase || requireNumber || requireSpecial
    }

    /**
     * Stops at the first failed check. For example, with minimumLength 8 and requireNumber, "abc"
     * fails on length before the digit check runs.
     */
    fun passesRules(value: String): Boolean {
        if (!hasRules())
        // no password rules are set
            return true
        if (value == "")
            return false
        if (value.length < minimumLength)
            return false
        if (requireNumber && !value.matches(Regex(".*[0-9].*")))
            return false
        if (requireUpperCase && !value.matches(Regex(".*[A-Z].*")))
            return false
        if (requireLowerCase && !value.matches(Regex(".*[a-z].*")))
            return false
        if (requireSpecial && !value.matches(Regex(".*[`~!@#\$%^&*()\\-_+={\\[}\\]|\\\\:;\"'<,>.?/].*")))
            return false
        return true
    }

    /**
     * Returns an empty list when no rule is enabled. An empty value gets no special case, so every
     * listed entry is simply false.
     */
    fun getRulesList(value: String): List<Pair<String, Boolean>> {
        val rules = mutableListOf<Pair<String, Boolean>>()
        if (minimumLength > 0) {
            rules.add("Minimum length %d".format(minimumLength) to (value.length >= minimumLength))
        }
        if (requireUpperCase) {
            rules.add("Upper case" to value.matches(Regex(".*[A-Z].*")) )
        }
        if (requireLowerCase) {
            rules.add("Lower case" to value.matches(Regex(".*[a-z].*")))
        }
        if (requireNumber) {
            rules.add("Number" to value.matches(Regex(".*[0-9].*")) )
        }
        if (requireSpecial) {
            rules.add("Special character" to value.matches(Regex(".*[`~!@#\$%^&*()\\-_+={\\[}\\]|\\\\:;\"'<,>.?/].*")) )
        }

        return rules
    }
}
