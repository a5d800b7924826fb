/*
 * Decodes a content pack from JSON text into one immutable object, through the companion's shared
 * strict decoder.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ContentPack(
    val version: Int,
    val config: PackConfig,
    val characters: List<PackCharacter>,
    val looks: List<Look>,
    val backgrounds: List<PackAsset>,
    val stickers: List<PackAsset>,
    val messages: List<Message>,
    val rules: List<Rule>,
) {
    companion object {
        /**
         * With unknown keys disallowed, any JSON key not declared in these classes makes decoding
         * throw.
         */
        val json = Json { ignoreUnknownKeys = false }

        /**
         * Missing required fields also throw rather than yield a partial pack.
         */
        fun decode(text: String): ContentPack = json.decodeFromString(text)
    }
}
