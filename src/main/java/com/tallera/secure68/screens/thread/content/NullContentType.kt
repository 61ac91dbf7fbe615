/*
 * A content-type function that returns null for every item.
 */
package com.tallera.secure68.screens.thread.content

private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
