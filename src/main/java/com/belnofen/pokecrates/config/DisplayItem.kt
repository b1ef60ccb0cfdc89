/*
 * Describes an item by material ID, amount, name, lore and visual flags, each with a default
 * value.
 */
package com.belnofen.pokecrates.config

data class DisplayItem(
    val material: String = "minecraft:paper",
    val amount: Int = 1,
    val displayname: String = "Prize",
    val lore: List<String> = emptyList(),
    val enchantEffect: Boolean = false,
    val hideTooltip: Boolean = false,
    val customModelData: Int = 0
)
