/*
 * Gives every index a null content type, but reading items[index] still throws for an out-of-range
 * index.
 */
package com.tallera.secure70.composables

import com.tallera.secure70.models.Recipient

class ItemContentType(
    private val items: MutableList<Recipient>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type
        items[index]
        return null
    }
}
