/*
 * Database settings; by default storage is enabled with type "sqlite".
 */
package com.belnofen.pokecrates.config

data class DatabaseConfig(
    val enabled: Boolean = true,
    val type: String = "sqlite"
)
