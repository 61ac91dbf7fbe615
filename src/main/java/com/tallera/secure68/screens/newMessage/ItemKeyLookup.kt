/*
 * Maps a list index to its item's key using the supplied function.
 */
package com.tallera.secure68.screens.newMessage

class ItemKeyLookup(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = key(items[index])
}
