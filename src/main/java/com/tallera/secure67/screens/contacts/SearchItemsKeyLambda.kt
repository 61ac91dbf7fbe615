/*
 * Turns a key function of index and contact into a by-index key for the search list.
 */
package com.tallera.secure67.screens.contacts

import com.tallera.secure67.networking.responseClasses.MsmContact

class SearchItemsKeyLambda(
    private val key: (Int, MsmContact) -> Any, private val items: List<MsmContact>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = run { key(index, items[index]) }
}
