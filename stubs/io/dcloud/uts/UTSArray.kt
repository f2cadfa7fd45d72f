// Stand-in for the uni-app runtime's JS array (io.dcloud.uts.UTSArray, _uA), which no registry serves.
package io.dcloud.uts

class UTSArray<E> : ArrayList<E>() {
  val length: Number
    get() = size

  operator fun get(index: Number): E {
    return get(index.toInt())
  }

  fun join(sep: String): String {
    return joinToString(sep)
  }
}

fun <E> _uA(vararg items: E): UTSArray<E> {
  val a = UTSArray<E>()
  a.addAll(items)
  return a
}
