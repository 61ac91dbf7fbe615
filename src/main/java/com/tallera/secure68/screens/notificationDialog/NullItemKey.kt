/*
 * A function that returns null for any item it is given.
 */
package com.tallera.secure68.screens.notificationDialog

object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
