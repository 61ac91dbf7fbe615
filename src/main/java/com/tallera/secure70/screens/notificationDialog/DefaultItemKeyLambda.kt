/*
 * Mapper that returns null for any item, whatever its value.
 */
package com.tallera.secure70.screens.notificationDialog

private object DefaultItemKeyLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
