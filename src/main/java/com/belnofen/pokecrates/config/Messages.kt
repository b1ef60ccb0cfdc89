/*
 * Holds the plugin's player-facing chat texts as one immutable value, each with a built-in
 * default. The strings hold &-prefixed codes and percent-wrapped tokens such as %crate%, %amount%
 * and %player% as plain text, and nothing here fills or translates them.
 */
package com.belnofen.pokecrates.config

/**
 * Every parameter has a default, so a zero-argument constructor exists and copy can override
 * single texts while keeping the rest.
 */
data class Messages(
    val crateCreated: String    = "&aCrate &6%crate% &ahas been created!",
    val crateRemoved: String    = "&cCrate &6%crate% &chas been removed!",
    val crateNotFound: String   = "&cCrate &6%crate% &cdoes not exist!",
    val noPermission: String    = "&cYou do not have permission to use this command!",
    val cratesReloaded: String  = "&aPokéCrates configuration reloaded!",
    val playerNotFound: String  = "&cPlayer not found!",
    val crateSet: String        = "&aYou have turned this block into a crate: &6%crate%",
    val crateUnset: String      = "&cCrate block removed!",
    val notEnoughKeys: String   = "&cYou do not have enough keys to open crate &6%crate%!",
    val inUse: String           = "&cSomeone else is already using this crate!",
    val gaveKey: String         = "&aGave &6%amount% &akeys for crate &6%crate% &ato &6%player%!",
    val tookKey: String         = "&cTook &6%amount% &ckeys for crate &6%crate% &cfrom &6%player%!",
    val keyBalance: String      = "&e%player% &ahas &6%amount% &akeys for crate &6%crate%!",
    val noCrateHere: String     = "&cThere is no crate here!",
    val mustLookAtBlock: String = "&cYou must be looking at a block!"
)
