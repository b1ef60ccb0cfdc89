/*
 * Holds one crate's settings as an immutable data class. Every property has a default, so an
 * instance built with no arguments is a complete crate with an empty prize list.
 */
package com.belnofen.pokecrates.config

/**
 * The default rewardSummary is fixed text, and its percentages are not computed from prizes. If
 * the prize odds change, this summary stays the same unless it is also supplied.
 */
data class CrateConfig(
    val crateID: String = "default",
    val screenName: String = "&6&lCrate",
    val crateName: String = "&6&lCrate",
    val requirePermission: Boolean = false,
    val permission: String = "crate.default",
    val openSound: String = "minecraft:block.ender_chest.open",
    val rewardSound: String = "minecraft:entity.player.levelup",
    val movingItemSound: String = "minecraft:entity.item.pickup",
    val particleType: String = "minecraft:heart",
    val animationType: String = "csgo",
    val animationSteps: Int = 10,
    val animationInterval: Int = 50,
    val animationFillers: Boolean = false,
    val idleParticles: IdleParticles = IdleParticles(),
    val openCost: OpenCost = OpenCost(),
    val keyItem: KeyItem = KeyItem(),
    val rewardSummary: List<String> = listOf(
        "&6&lReward Chances:",
        "",
        "&f● Normal: &a85.0%",
        "&e✦ Shiny: &a10.0%",
        "&6★ Legendary: &a3.0%",
        "&d✧ Mythical: &a1.5%",
        "&c✦★ Shiny Legendary: &a0.3%",
        "&5✦✧ Shiny Mythical: &a0.2%"
    ),
    val prizes: List<Prize> = emptyList()
)
