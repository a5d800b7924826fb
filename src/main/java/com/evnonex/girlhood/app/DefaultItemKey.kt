/*
 * Key function that returns null for every item, whatever it holds.
 */
package com.evnonex.girlhood.app

object DefaultItemKey : (item: Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
