package com.belnofen.pokecrates.database

import net.minecraft.class_2338

/**
 * Represents a crate block location in the world
 */
data class CrateLocation(
    val world: String,
    val pos: class_2338,
    val crateId: String
)
