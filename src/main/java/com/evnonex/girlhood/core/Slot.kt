/*
 * Names the three daily slots, and order is the ordinal, so declaration order ranks them.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

@Serializable
enum class Slot { morning, afternoon, evening;
    val order: Int get() = ordinal
}
