/*
 * A content-type function that returns null for every item it is given.
 */
package com.tallera.secure67.screens.thread.content

object QuickPhraseNullType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
