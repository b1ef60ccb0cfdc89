/*
 * Sets up the crate feature on the server. It registers a screen handler type whose factory builds
 * CrateScreenHandler from data decoded with CrateScreenData.CODEC, registers the crate commands,
 * and hooks server start, server stop and block use. The database and crate manager are held in
 * companion fields that are filled only between SERVER_STARTED and SERVER_STOPPING, so block
 * handling and openCrateGui check them for null and do nothing without them. A block use maps the
 * world id and position to a crate id, then opens the crate screen with the keys the database
 * returns for that player and crate.
 */
package com.belnofen.pokecrates

import com.belnofen.pokecrates.commands.CrateCommands
import com.belnofen.pokecrates.crate.CrateManager
import com.belnofen.pokecrates.database.DatabaseManager
import com.belnofen.pokecrates.gui.CrateScreenData
import com.belnofen.pokecrates.gui.CrateScreenHandler
import com.belnofen.pokecrates.gui.CrateScreenHandlerFactory

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType
import net.minecraft.class_1269
import net.minecraft.class_2338
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3917
import net.minecraft.class_7923

import org.slf4j.LoggerFactory

class PokeCrates : ModInitializer {

    override fun onInitialize() {
        LOGGER.info("PokéCrates initializing...")

        // Register screen handler type — ExtendedScreenHandlerType(factory, codec)
        CRATE_SCREEN_HANDLER = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655(MOD_ID, "crate"),
            ExtendedScreenHandlerType(
                { syncId, playerInventory, data ->
                    CrateScreenHandler(syncId, playerInventory, data)
                },
                CrateScreenData.CODEC
            )
        )

        // Register commands
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            CrateCommands.register(dispatcher)
        }

        // Lifecycle
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            database = DatabaseManager(server)
            crateManager = CrateManager(server)
            LOGGER.info("PokéCrates loaded!")
        }

        // Closes the database and clears both references, so later block uses fall through their
        // null checks until the next start.
        ServerLifecycleEvents.SERVER_STOPPING.register {
            database?.close()
            database = null
            crateManager = null
        }

        // Right click to open crates
        UseBlockCallback.EVENT.register { player, world, _, hitResult ->
            if (world.field_9236) return@register class_1269.field_5811
            // Only class_3222 players go on, since openCrateGui takes that type; every early exit
            // returns field_5811.
            if (player !is class_3222) return@register class_1269.field_5811

            val pos = hitResult.method_17777()
            val worldId = world.method_27983().method_29177().toString()
            // Exits when there is no manager or no crate id registered at this world and position.
            val crateId = crateManager?.getCrateAt(worldId, pos)
                ?: return@register class_1269.field_5811

            // The crate found here is unused; the call only requires that the id still resolves.
            crateManager?.getCrate(crateId)
                ?: return@register class_1269.field_5811

            openCrateGui(player, crateId, worldId, pos)
            // Only this path returns field_5812, after the screen is opened.
            class_1269.field_5812
        }

        LOGGER.info("PokéCrates initialized!")
    }

    private fun openCrateGui(player: class_3222, crateId: String, worldId: String, pos: class_2338) {
        val cm = crateManager ?: return
        val db = database ?: return

        // Example: world minecraft:overworld at 10, 64, -5 gives minecraft:overworld:10:64:-5, the
        // key looked up in cratesInUse.
        val locationKey = "$worldId:${pos.method_10263()}:${pos.method_10264()}:${pos.method_10260()}"

        // A location held by another player's UUID sends the inUse message, while the holder
        // itself passes.
        if (cm.cratesInUse.containsKey(locationKey) && cm.cratesInUse[locationKey] != player.method_5667()) {
            player.method_7353(class_2561.method_43470(CrateManager.formatColors(cm.globalConfig.messages.inUse)), false)
            return
        }
        if (cm.playersOpening.contains(player.method_5667())) return

        val uuid = player.method_5667()
        val keys = db.getKeys(uuid, crateId)

        player.method_17355(CrateScreenHandlerFactory(crateId, worldId, pos, keys))
    }

    companion object {
        const val MOD_ID = "pokecrates"
        val LOGGER = LoggerFactory.getLogger(MOD_ID)

        /**
         * Assigned in onInitialize and read by PokeCratesClient when it binds the screen.
         */
        lateinit var CRATE_SCREEN_HANDLER: class_3917<CrateScreenHandler>
        var database: DatabaseManager? = null
        var crateManager: CrateManager? = null
    }
}
