/*
 * Decodes a bit mask of link types into copy permissions. Each flag is true only when every bit of
 * that LinkType's value is set in the mask.
 */
package com.tallera.secure70.models

import com.tallera.secure70.models.enums.LinkType

data class AllowedLinkTypesToCopy(private val allowedLinkTypesToCopy: Int) {
    val allowCopyPhone
        get() = allowedLinkTypesToCopy and LinkType.PHONE.value == LinkType.PHONE.value

    val allowCopyWeb
        get() = allowedLinkTypesToCopy and LinkType.WEB.value == LinkType.WEB.value

    val allowCopyEmail
        get() = allowedLinkTypesToCopy and LinkType.EMAIL.value == LinkType.EMAIL.value
}
