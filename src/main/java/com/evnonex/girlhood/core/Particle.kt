package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

// A single particle of a burst effect; the renderer animates a list of these.
@Serializable
data class Particle(
    /** Burst key. */
    val key: Int,
    /** Outward drift direction. */
    val angle: Double,
    /** Drift distance. */
    val dist: Double,
    /** Wait before the particle starts moving. */
    val delay: Double,
    /** Particle size. */
    val size: Int,
    /** Starting rotation. */
    val rot0: Int,
    /** Spin rate. */
    val spin: Int,
    /** Index of the source this particle takes its content from. */
    val sourceIndex: Int
)
