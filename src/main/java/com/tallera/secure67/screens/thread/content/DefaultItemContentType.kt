/*
 * Returns null for every item, so all items share one content type.
 */
package com.tallera.secure67.screens.thread.content

private object DefaultItemContentType: (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
