/*
 * Maps a list index to its item's content type using the supplied function.
 */
package com.tallera.secure68.screens.newMessage

class ItemContentTypeLookup(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
