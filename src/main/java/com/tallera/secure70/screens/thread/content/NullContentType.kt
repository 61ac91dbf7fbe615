/*
 * Gives every item a null content type, whatever the item is.
 */
package com.tallera.secure70.screens.thread.content

public object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
