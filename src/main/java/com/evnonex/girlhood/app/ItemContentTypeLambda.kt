/*
 * Maps a list index to the content type of its item.
 */
package com.evnonex.girlhood.app

class ItemContentTypeLambda(private val contentType: (item: Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
