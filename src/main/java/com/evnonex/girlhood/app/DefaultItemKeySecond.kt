/*
 * Key function that returns null for every item, whatever it holds.
 */
package com.evnonex.girlhood.app

object DefaultItemKeySecond : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
