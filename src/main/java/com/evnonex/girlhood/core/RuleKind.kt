/*
 * Each kind's key matches a key accepted by RuleContext.tags.
 */
package com.evnonex.girlhood.core

/** The attribute kinds a rule can fire on. */
enum class RuleKind(val key: String) {
    LOOK("look"), BACKGROUND("background"), STICKER("sticker"), MESSAGE("message");
}
