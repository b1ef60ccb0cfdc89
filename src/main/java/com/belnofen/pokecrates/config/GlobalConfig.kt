/*
 * Bundles message and database settings, each defaulting to a new default instance.
 */
package com.belnofen.pokecrates.config

data class GlobalConfig(
    val messages: Messages = Messages(),
    val database: DatabaseConfig = DatabaseConfig()
)
