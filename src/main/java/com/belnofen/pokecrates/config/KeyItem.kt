/*
 * Describes a crate key item with defaults, virtual by default; the display name and lore keep
 * ampersand-prefixed text as written.
 */
package com.belnofen.pokecrates.config

data class KeyItem(
    val isVirtualKey: Boolean = true,
    val material: String = "minecraft:tripwire_hook",
    val customModelData: Int = 0,
    val amount: Int = 1,
    val displayname: String = "&6Crate Key",
    val lore: List<String> = listOf("&7Right-click a crate to open!"),
    val enchantEffect: Boolean = true,
    val hideTooltip: Boolean = false
)
