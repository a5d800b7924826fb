/*
 * Maps an index to its item's content type; an out-of-range index throws.
 */
package com.evnonex.girlhood.app

class ItemContentTypeLambdaSecond(private val contentType: (item: Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
