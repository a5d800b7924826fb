/*
 * Click handler that makes this pull the selected one, replacing any earlier selection.
 */
package com.evnonex.girlhood.app

import androidx.compose.runtime.MutableState

import com.evnonex.girlhood.core.ResolvedPull

class SelectPullAction(private val pull: ResolvedPull, private val selected: MutableState<ResolvedPull?>) : () -> Unit {
  override fun invoke() {
    this.selected.value = pull
  }
}
