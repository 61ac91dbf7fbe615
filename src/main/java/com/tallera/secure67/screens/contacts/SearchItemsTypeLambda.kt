/*
 * Gives each search item a null content type; an out-of-range index still throws.
 */
package com.tallera.secure67.screens.contacts

import com.tallera.secure67.networking.responseClasses.MsmContact

class SearchItemsTypeLambda(
    private val items: List<MsmContact>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
