package com.tallera.secure68.screens.newMessage

class ItemContentTypeLookup(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : Function1<Int, Any?> {
  /**
   * Same index lookup as ItemKeyLookup, applied to contentType.
   */
  override fun invoke(p1: Int): Any? = contentType(items[p1])
}
