/*
 * Builds one pull for a date, slot and optional mood: a character, then one of her messages, a
 * look, a background and up to three stickers. Each pick hands widen a list of candidate lists
 * ordered from strictest to loosest and draws from the result with pickWeighted, all sharing one
 * random source. A RuleContext starts with slot and mood and gains each chosen item's tags, so the
 * pick order decides what later rules can see.
 */
package com.evnonex.girlhood.core

// Selection engine. Each pick widens its candidate pool step-by-step (fallback ladder); the last
// rung is the whole pack.

const val STICKERS_PER_PULL = 3

private fun intersects(a: List<String>, b: List<String>): Boolean = a.any { it in b }

/**
 * Keys with an empty value list, or with no tags in the context, are skipped. A require map fails
 * when a key's tags share nothing with its values, and an exclude map fails when they share any.
 * For example, require mood [happy] fails against context mood [sad], but passes when mood has no
 * tags.
 */
private fun ruleAllowsCheck(ctx: RuleContext, pred: Map<String, List<String>>?, positive: Boolean): Boolean {
    if (pred == null) return true
    for ((key, vals) in pred) {
        if (vals.isEmpty()) continue
        val c = ctx.tags(key)?.takeIf { it.isNotEmpty() } ?: continue
        val hit = intersects(c, vals)
        if (positive && !hit) return false
        if (!positive && hit) return false
    }
    return true
}

private fun ruleAllows(rule: Rule, ctx: RuleContext): Boolean =
    ruleAllowsCheck(ctx, rule.require, true) && ruleAllowsCheck(ctx, rule.exclude, false)

// Remove items carrying any kind-matching trigger tag whose permit is not satisfied.
private fun <T> applyRules(kind: RuleKind, items: List<T>, tagsOf: (T) -> List<String>, rules: List<Rule>, ctx: RuleContext): List<T> {
    data class RuleTrigger(val rule: Rule, val trigger: String)
    // Only rules that define a trigger for this kind take part, and with none the input list is
    // returned as is. An item is kept when, for every such rule, it lacks the trigger tag or the
    // rule allows the current context.
    val triggers = rules.mapNotNull { r -> r.trigger(kind)?.let { RuleTrigger(r, it) } }
    if (triggers.isEmpty()) return items
    return items.filter { item ->
        val tags = tagsOf(item)
        triggers.all { t -> t.trigger !in tags || ruleAllows(t.rule, ctx) }
    }
}

fun selectPull(pack: ContentPack, input: SelectionInput): PullResult {
    val config = pack.config
    val rules = pack.rules
    val (date, slot, mood, _, recentPulls) = input
    // The seed joins date, slot name and device id, so calls with the same input reuse the same
    // seed.
    val rng = Mulberry32("$date:${slot.name}:${input.deviceId}").source

    val todaysPulls = recentPulls.filter { it.date == date }
    val yesterday = CivilDate.daysAgo(date, 1)
    // A pull counts as recent when its date is later than N days ago: with messageRepeatDays 3
    // that is today and the two days before.
    val usedMessageIds = recentPulls.filter { it.date > CivilDate.daysAgo(date, config.messageRepeatDays) }.map { it.messageId }.toSet()
    val usedLookIds = recentPulls.filter { it.date > CivilDate.daysAgo(date, config.lookRepeatDays) }.map { it.lookId }.toSet()
    val usedBackgroundIds = recentPulls.filter { it.date > CivilDate.daysAgo(date, 2) }.map { it.backgroundId }.toSet()
    val usedCharacterIds = todaysPulls.map { it.characterId }.toSet()
    // Yesterday's character in the same slot is not excluded, only weighted by
    // characterRepeatPenalty.
    val yesterdayCharId = recentPulls.firstOrNull { it.date == yesterday && it.slot == slot }?.characterId

    val character = pickWeighted(
        widen(listOf({ ->
            pack.characters.filter { it.id !in usedCharacterIds }
        }, { ->
            pack.characters
        })),
        weight = { c -> if (c.id == yesterdayCharId) config.characterRepeatPenalty else 1.0 },
        rng = rng,
    )!!

    val ctx = RuleContext(
        slot = listOf(slot.name),
        mood = mood?.let { listOf(it) } ?: emptyList(),
    )
    // A surprise mood, or a mood with no moodTags entry, turns mood filtering off.
    val moodTags = if (mood != null && mood != "surprise") config.moodTags[mood] ?: emptyList() else emptyList()
    val charMessages = pack.messages.filter { it.characterId == character.id }
    val slotTag: (List<Message>) -> List<Message> = { it.filter { m -> slot in m.slots } }
    val moodTag: (List<Message>) -> List<Message> = { if (moodTags.isEmpty()) it else it.filter { m -> intersects(m.tags, moodTags) } }
    val ruleFilter: (List<Message>) -> List<Message> = { applyRules(RuleKind.MESSAGE, it, { m -> m.tags }, rules, ctx) }
    val notRecent: (List<Message>) -> List<Message> = { it.filter { m -> m.id !in usedMessageIds } }
    val message = pickWeighted(
        widen(
            listOf(
                { -> notRecent(ruleFilter(moodTag(slotTag(charMessages)))) },
                { -> ruleFilter(moodTag(slotTag(charMessages))) },
                { -> notRecent(ruleFilter(slotTag(charMessages))) },
                { -> ruleFilter(slotTag(charMessages)) },
                { -> notRecent(ruleFilter(charMessages)) },
                { -> ruleFilter(charMessages) },
                { -> charMessages },
                { -> pack.messages },
        )),
        weight = { it.weight },
        rng = rng,
    )!!
    // This is set after the message pick so that look, background and sticker rules can test
    // message tags.
    ctx.message = message.tags

    val charLooks = pack.looks.filter { it.characterId == character.id }
    val look = pickWeighted(
        widen(
            listOf(
                { -> applyRules(RuleKind.LOOK, charLooks, { lk -> lk.tags }, rules, ctx).filter { it.id !in usedLookIds } },
                { -> applyRules(RuleKind.LOOK, charLooks, { lk -> lk.tags }, rules, ctx) },
                { -> charLooks },
                { -> pack.looks },
        )),
        weight = { it.weight },
        rng = rng,
    )!!
    ctx.look = look.tags

    val applyBackground: (List<PackAsset>) -> List<PackAsset> = { applyRules(RuleKind.BACKGROUND, it, { b -> b.tags }, rules, ctx) }
    val bgBase = widen(
        listOf(
            { -> applyBackground(pack.backgrounds).filter { it.id !in usedBackgroundIds } },
            { -> applyBackground(pack.backgrounds) },
            { -> pack.backgrounds },
    ))
    val background = pickWeighted(bgBase, weight = { it.weight }, rng = rng)!!
    ctx.background = background.tags

    val stickerIds = mutableListOf<String>()
    var remaining = widen(
        listOf(
            { -> applyRules(RuleKind.STICKER, pack.stickers, { s -> s.tags }, rules, ctx) },
            { -> pack.stickers },
    ))
    // Draws up to STICKERS_PER_PULL distinct ids, dropping each pick by id, so a smaller pool
    // yields fewer stickers.
    while (stickerIds.size < STICKERS_PER_PULL && remaining.isNotEmpty()) {
        val s = pickWeighted(remaining, weight = { it.weight }, rng = rng)!!
        stickerIds.add(s.id)
        remaining = remaining.filter { it.id != s.id }
    }

    // A rare tag on either the look or the message marks the pull as rare.
    val rare = "rare" in look.tags || "rare" in message.tags
    return PullResult(date, slot, mood, character.id, look.id, background.id, message.id, stickerIds, rare)
}
