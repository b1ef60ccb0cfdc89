/*
 * Holds idle particle settings, each with a default; the particle type and animation are kept as
 * plain strings.
 */
package com.belnofen.pokecrates.config

data class IdleParticles(
    val enabled: Boolean = true,
    val particleType: String = "minecraft:end_rod",
    val animation: String = "pulse",
    val speed: Double = 1.0,
    val radius: Double = 1.05,
    val yOffset: Double = 0.5,
    val count: Int = 18
)
