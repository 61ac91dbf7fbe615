package com.tallera.secure70.screens.thread.content

/**
 * Returns null for any input, so every item shares one content type.
 */
public object NullContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
