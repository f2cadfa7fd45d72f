// Stand-in for the uni-app runtime's JS Number and String helpers (io.dcloud.uts), which no registry
// serves: numbers of any kind are added, compared and formatted as JS doubles.
package io.dcloud.uts

object Math {
  fun floor(x: Number): Number {
    return kotlin.math.floor(x.toDouble())
  }

  // JS rounds halves up: -2.5 gives -2.
  fun round(x: Number): Number {
    return kotlin.math.floor(x.toDouble() + 0.5)
  }

  fun abs(x: Number): Number {
    return kotlin.math.abs(x.toDouble())
  }
}

operator fun Number.plus(other: Number): Number = toDouble() + other.toDouble()
operator fun Number.minus(other: Number): Number = toDouble() - other.toDouble()
operator fun Number.times(other: Number): Number = toDouble() * other.toDouble()
operator fun Number.div(other: Number): Number = toDouble() / other.toDouble()
operator fun Number.rem(other: Number): Number = toDouble() % other.toDouble()
operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number, b: Number): Boolean {
  return a.toDouble() == b.toDouble()
}

// A whole number is written without a fraction, as JS does: 5.0 gives "5".
fun Number.toString(radix: Number): String {
  val d = toDouble()
  if (d == kotlin.math.floor(d) && !d.isInfinite()) return java.lang.Long.toString(d.toLong(), radix.toInt())
  return d.toString()
}

fun String.toLowerCase(): String {
  return lowercase()
}

fun String.indexOf(search: String): Number {
  return indexOf(search, 0)
}
