/*
 * Maps an index of items to a null content type; an index outside items throws first.
 */
package com.tallera.secure70.screens.newMessage

import kotlin.jvm.internal.Lambda

class IndexedContentTypeLambda(
    private val items: List<Any>,
) : Lambda<Nothing?>
    ( 1 ), (Int) -> Nothing?
{
    override fun invoke(index: Int): Nothing?
    {
        items[index]
        return null
    }
}
