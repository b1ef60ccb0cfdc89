/*
 * Loads a global config and the crate definitions from JSON under config/pokecrates, writing
 * defaults or a sample crate when none exist, and keys crates by lower-cased ID. Callers look up a
 * crate with getCrate, draw a prize with selectPrize and run it with awardPrize, which puts the
 * player's name string into commands and the global message. A separate in-memory map records
 * which UUID holds each crate position. A second markCrateInUse for the same position fails until
 * releaseCrate frees it. Loading runs at construction and again on every loadAll call.
 */
package com.belnofen.pokecrates.crate

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belnofen.pokecrates.PokeCrates
import com.belnofen.pokecrates.config.CrateConfig
import com.belnofen.pokecrates.config.DisplayItem
import com.belnofen.pokecrates.config.GlobalConfig
import com.belnofen.pokecrates.config.Prize
import java.io.File
import java.util.UUID
import kotlin.random.Random
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

class CrateManager(private val server: MinecraftServer) {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val cratesFolder = server.method_3831().resolve("config/pokecrates/crates").toFile()
    private val configFile = server.method_3831().resolve("config/pokecrates/config.json").toFile()
    /**
     * Keys are lower-cased crateID values, so two files whose IDs differ only in case share one
     * key, and whichever loads last wins.
     */
    val crates = mutableMapOf<String, CrateConfig>()
    var globalConfig = GlobalConfig()
    val playersOpening = mutableSetOf<UUID>()
    /**
     * Keys have the form world:x:y:z, built the same way by markCrateInUse and releaseCrate;
     * values are the holder's UUID.
     */
    val cratesInUse = mutableMapOf<String, UUID>()
    
    init {
        loadAll()
    }
    
    /**
     * The global config is read before the crates. The crates map is cleared and rebuilt, so a
     * reload drops crates whose files were removed.
     */
    fun loadAll() {
        loadGlobalConfig()
        loadCrates()
    }
    
    private fun loadGlobalConfig() {
        if (configFile.exists()) {
            try {
                globalConfig = gson.fromJson(configFile.readText(), GlobalConfig::class.java)
                PokeCrates.LOGGER.info("Loaded global config")
            } catch (e: Exception) {
                PokeCrates.LOGGER.error("Failed to load global config", e)
                // A file that fails to parse is overwritten on disk by the defaults, so its
                // content is replaced.
                globalConfig = GlobalConfig()
                saveGlobalConfig()
            }
        } else {
            // Create default config
            globalConfig = GlobalConfig()
            saveGlobalConfig()
            PokeCrates.LOGGER.info("Created default global config")
        }
    }
    
    private fun saveGlobalConfig() {
        try {
            // Creates the config directories if missing, so the first save on a fresh server can
            // succeed.
            configFile.parentFile.mkdirs()
            configFile.writeText(gson.toJson(globalConfig))
        } catch (e: Exception) {
            PokeCrates.LOGGER.error("Failed to save global config", e)
        }
    }
    
    private fun loadCrates() {
        crates.clear()
        cratesFolder.mkdirs()
        
        // A null from listFiles is treated like an empty folder, which leads to the sample crate.
        val files = cratesFolder.listFiles { file -> file.extension == "json" } ?: emptyArray()
        
        // The sample is put straight into crates. Files is still the empty array, so the loop
        // below does nothing on this pass.
        if (files.isEmpty()) {
            // Create sample crate
            createSampleCrate()
        }
        
        for (file in files) {
            try {
                val crate = gson.fromJson(file.readText(), CrateConfig::class.java)
                // The key comes from crateID, not from the file name.
                crates[crate.crateID.lowercase()] = crate
                PokeCrates.LOGGER.info("Loaded crate: ${crate.crateID} with ${crate.prizes.size} prizes")
            } catch (e: Exception) {
                // A bad file is logged and skipped; the remaining files still load.
                PokeCrates.LOGGER.error("Failed to load crate from ${file.name}", e)
            }
        }
        
        PokeCrates.LOGGER.info("Loaded ${crates.size} crates")
    }
    
    private fun createSampleCrate() {
        val sampleCrate = CrateConfig(
            crateID = "sample",
            crateName = "&6&lSample Crate",
            screenName = "&6&lSample Crate",
            prizes = listOf(
                Prize(
                    weight = 50.0,
                    command = "give %player% minecraft:diamond 1",
                    displayItem = DisplayItem(
                        material = "minecraft:diamond",
                        displayname = "&bDiamond",
                        lore = listOf("&7A shiny diamond!")
                    ),
                    broadcastPlayer = "&aYou won a Diamond!"
                ),
                Prize(
                    weight = 30.0,
                    command = "give %player% minecraft:emerald 3",
                    displayItem = DisplayItem(
                        material = "minecraft:emerald",
                        displayname = "&aEmeralds x3",
                        lore = listOf("&7Three emeralds!")
                    ),
                    broadcastPlayer = "&aYou won 3 Emeralds!"
                ),
                Prize(
                    weight = 10.0,
                    command = "give %player% minecraft:netherite_ingot 1",
                    displayItem = DisplayItem(
                        material = "minecraft:netherite_ingot",
                        displayname = "&8Netherite Ingot",
                        lore = listOf("&7Rare netherite!")
                    ),
                    messageGlobal = true,
                    broadcastGlobal = "&6%player% &ewon a &8Netherite Ingot &efrom a crate!",
                    broadcastPlayer = "&6You won a Netherite Ingot!"
                )
            )
        )
        
        // Writing the file means later loads find a crate and do not create the sample again.
        val file = File(cratesFolder, "sample.json")
        file.writeText(gson.toJson(sampleCrate))
        crates["sample"] = sampleCrate
        PokeCrates.LOGGER.info("Created sample crate")
    }
    
    fun getCrate(crateId: String): CrateConfig? {
        // Lower-casing the argument makes lookups case-insensitive, matching how keys are stored.
        return crates[crateId.lowercase()]
    }
    
    fun selectPrize(crate: CrateConfig): Prize? {
        if (crate.prizes.isEmpty()) return null
        
        val totalWeight = crate.prizes.sumOf { it.weight }
        // A zero or negative total, such as all weights being 0, gives no prize.
        if (totalWeight <= 0) return null
        
        // The draw is in [0, totalWeight). With weights 50, 30 and 10, the total is 90. A draw of
        // 70 gives 70-50=20 and then 20-30=-10 ≤ 0, so the second prize is chosen. Each prize's
        // chance is its weight divided by 90.
        var random = Random.nextDouble() * totalWeight
        
        for (prize in crate.prizes) {
            random -= prize.weight
            if (random <= 0) {
                return prize
            }
        }
        
        // This is reached only if the subtractions leave random above zero, for example through
        // rounding or negative weights.
        return crate.prizes.last()
    }
    
    fun awardPrize(player: class_3222, crate: CrateConfig, prize: Prize) {
        // Every %player% is replaced by player.method_5477().string. Commands run in list order
        // through server.method_3734().method_44252 with server.method_3739().
        prize.getAllCommands().forEach { command ->
            val formattedCommand = command
                .replace("%player%", player.method_5477().string)
            server.method_3734().method_44252(server.method_3739(), formattedCommand)
        }
        
        // The player message needs both the flag and non-empty text. Unlike the global text,
        // %player% is not replaced here.
        if (prize.messagePlayer && prize.broadcastPlayer.isNotEmpty()) {
            player.method_7353(class_2561.method_43470(formatColors(prize.broadcastPlayer)), false)
        }
        if (prize.messageGlobal && prize.broadcastGlobal.isNotEmpty()) {
            val globalMsg = prize.broadcastGlobal.replace("%player%", player.method_5477().string)
            server.method_3760().method_43514(class_2561.method_43470(formatColors(globalMsg)), false)
        }
    }
    
    fun getCrateAt(world: String, pos: class_2338): String? {
        // Returns null when PokeCrates.database is null.
        return PokeCrates.database?.getCrateAt(world, pos)
    }
    
    fun markCrateInUse(world: String, pos: class_2338, player: UUID): Boolean {
        // For world "w" at x 1, y 64, z -3, the key is "w:1:64:-3". An existing entry makes this
        // return false, even for the same player.
        val key = "$world:${pos.method_10263()}:${pos.method_10264()}:${pos.method_10260()}"
        if (cratesInUse.containsKey(key)) return false
        cratesInUse[key] = player
        return true
    }
    
    fun releaseCrate(world: String, pos: class_2338) {
        // The key must match the one from markCrateInUse. Removing an absent key changes nothing.
        val key = "$world:${pos.method_10263()}:${pos.method_10264()}:${pos.method_10260()}"
        cratesInUse.remove(key)
    }
    
    fun getCrateIds(): Set<String> {
        // This returns the map's key view, so it reflects later reloads.
        return crates.keys
    }
    
    companion object {
        fun formatColors(text: String): String {
            // Every & becomes §, so "&6&lSample" becomes "§6§lSample".
            return text.replace("&", "§")
        }
    }
}
