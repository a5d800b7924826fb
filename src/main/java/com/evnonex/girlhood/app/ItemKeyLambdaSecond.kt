/*
 * Maps an index to its item's key, which is never null.
 */
package com.evnonex.girlhood.app

class ItemKeyLambdaSecond(private val key: (item: Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
