/*
 * Content-type function that gives null for every item.
 */
package com.tallera.secure68.screens.thread.content

internal object NullItemContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
