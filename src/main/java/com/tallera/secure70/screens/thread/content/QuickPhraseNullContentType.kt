package com.tallera.secure70.screens.thread.content

/**
 * Default content type for a quick phrase item: always null.
 */
internal object QuickPhraseNullContentType : (Any?) -> Nothing? {
    /**
     * Null is a valid content type, so every item counts as compatible.
     */
    override fun invoke(item: Any?): Nothing? = null
}
