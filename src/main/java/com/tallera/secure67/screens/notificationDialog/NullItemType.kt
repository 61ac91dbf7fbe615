/*
 * Content-type function that returns null for every item it gets.
 */
package com.tallera.secure67.screens.notificationDialog

object NullItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
