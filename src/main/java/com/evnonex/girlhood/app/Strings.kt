/*
 * User-facing labels shared by the root screen.
 */
package com.evnonex.girlhood.app

object Strings {
    const val TAB_TODAY = "Today"
    const val TAB_JOURNAL = "Journal"
}
