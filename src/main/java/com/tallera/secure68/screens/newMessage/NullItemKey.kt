/*
 * Key function that returns null for every item, whatever is passed in.
 */
package com.tallera.secure68.screens.newMessage

object NullItemKey : Function1<Any?, Any?> {
  override fun invoke(item: Any?): Any? = null
}
