/*
 * Gives every item a null content type; an out-of-range index still throws.
 */
package com.tallera.secure67.screens.contacts

class CirclesItemsTypeLambda(
    private val items: List<Int>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
