/*
 * Holds the tag lists rules are checked against; slot and mood are always set, the others may stay
 * null.
 */
package com.evnonex.girlhood.core

internal class RuleContext(
    // The always-filled context.
    val slot: List<String>,
    val mood: List<String>,
    // Optional tag lists.
    var message: List<String>? = null,
    var look: List<String>? = null,
    var background: List<String>? = null,
    var sticker: List<String>? = null,
) {
    /**
     * Unknown keys return null, same as an unset list.
     */
    fun tags(key: String): List<String>? = when (key) {
        "look" -> look
        "background" -> background
        "sticker" -> sticker
        "message" -> message
        "mood" -> mood
        "slot" -> slot
        else -> null
    }
}
