/*
 * Groups the crate opening cost settings: a mode defaulting to "key", money fields and item
 * fields; moneyPrice stays an unparsed String.
 */
package com.belnofen.pokecrates.config

data class OpenCost(val mode: String = "key", val moneyPrice: String = "0", val moneyCurrency: String = "money",
                    val moneyProvider: String = "auto", val itemMaterial: String = "minecraft:paper", val itemAmount: Int = 1,
                    val itemDetectByMaterialOnly: Boolean = true)
