/*
 * Key function that returns null for every item, so items get no key.
 */
package com.tallera.secure67.screens.newMessage

internal object SelectedContactsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
