/*
 * Carries complexity settings parsed by Gson and checks a string against them. hasRules gates
 * passesRules, which stops at the first unmet requirement, while getRulesList reports a label and
 * pass flag for every enabled requirement. failuresTillLockout, expirationDays and reuseLimit are
 * carried but not checked here.
 */
package com.tallera.secure68.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class ComplexityRules (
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
     * Only these five settings count as rules, and the other three fields never make this true.
     */
    fun hasRules(): Boolean {
        return minimumLength > 0 || requireLowerCase || requireUpperCase || requireNumber || requireSpecial
    }

    fun passesRules(value: String): Boolean {
        if (!hasRules()) {
            return true
        }
        // Once any rule is set, an empty string fails.
        if (value.isEmpty()) {
            return false
        }
        // Checks run in order and the first failure returns false; with minimumLength 8, "abc"
        // fails on length before any character class is tested.
        return when {
            value.length < minimumLength -> false
            requireNumber && !".*[0-9].*".toRegex().matches(value) -> false
            requireUpperCase && !".*[A-Z].*".toRegex().matches(value) -> false
            requireLowerCase && !".*[a-z].*".toRegex().matches(value) -> false
            // The class lists specific ASCII punctuation, so a space does not satisfy
            // requireSpecial.
            requireSpecial && !".*[`~!@#\$%^&*()\\-_+={\\[}\\]|\\\\:;\"'<,>.?/].*".toRegex().matches(
                value
            ) -> false
            else -> true
        }
    }

    /**
     * Unlike passesRules, this checks every enabled rule without stopping; minimumLength 6 with
     * requireNumber and "abc" gives ("Minimum length 6", false) and ("Number", false).
     */
    fun getRulesList(value: String): List<Pair<String, Boolean>> {
        val list = mutableListOf<Pair<String, Boolean>>()
        if (minimumLength > 0) {
            list.add(Pair("Minimum length %d".format(minimumLength), value.length >= minimumLength))
        }
        if (requireUpperCase) {
            list.add(Pair("Upper case", ".*[A-Z].*".toRegex().matches(value)))
        }
        if (requireLowerCase) {
            list.add(Pair("Lower case", ".*[a-z].*".toRegex().matches(value)))
        }
        if (requireNumber) {
            list.add(Pair("Number", ".*[0-9].*".toRegex().matches(value)))
        }
        if (requireSpecial) {
            list.add(Pair("Special character", ".*[`~!@#\$%^&*()\\-_+={\\[}\\]|\\\\:;\"'<,>.?/].*".toRegex().matches(value)))
        }
        // The list is empty exactly when hasRules is false.
        return list
    }
}
