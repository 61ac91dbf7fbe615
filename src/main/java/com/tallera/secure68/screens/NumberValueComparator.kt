package com.tallera.secure68.screens

class NumberValueComparator : Comparator<Any> {
  override fun compare(o1: Any, o2: Any): Int {
    // Both arguments must be Number, or the cast throws. toInt truncates, so 1.2 and 1.9 compare
    // equal.
    return (o1 as Number).toInt().compareTo((o2 as Number).toInt())
  }
}
