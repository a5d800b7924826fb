package com.evnonex.girlhood.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A content rule. `trigger` (serialized as `when`) maps attribute kind keys
 * (look/background/sticker/message) to the tag the rule fires on; `require`
 * and `exclude` are optional tag filters.
 */
@Serializable
data class Rule(
    val id: String,
    @SerialName("when") val trigger: Map<String, String>,
    val require: Map<String, List<String>>? = null,
    val exclude: Map<String, List<String>>? = null,
) {
    /** The tag this rule fires on for the given kind, or null. */
    fun trigger(kind: RuleKind): String? = trigger[kind.key]
}
