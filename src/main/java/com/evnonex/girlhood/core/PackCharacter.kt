/*
 * Serializable record of one character: her id, display name and palette colour ("#RRGGBB").
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

@Serializable
data class PackCharacter(
    val id: String,
    val name: String,
    val palette: String,
)
