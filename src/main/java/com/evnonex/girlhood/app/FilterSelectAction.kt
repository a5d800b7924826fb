/*
 * Click handler that sets the shared filter to this character's id; clicking again leaves it
 * unchanged.
 */
package com.evnonex.girlhood.app

import androidx.compose.runtime.MutableState

import com.evnonex.girlhood.core.PackCharacter

class FilterSelectAction(private val character: PackCharacter, private val filter: MutableState<String>) : () -> Unit {
  override fun invoke() {
    this.filter.value = character.id
  }
}
