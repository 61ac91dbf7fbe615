/*
 * Adapts a per-item content-type function into one looked up by list index.
 */
package com.tallera.secure67.screens.thread.content

class QuickPhraseContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
