/*
 * Turns an (index, recipient) key function into an index-only one by looking up the recipient in
 * items when called.
 */
package com.tallera.secure70.composables

import com.tallera.secure70.models.Recipient

class ItemKeyFunction(
    private val key: (index: Int, item: Recipient) -> Any,
    private val items: MutableList<Recipient>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
