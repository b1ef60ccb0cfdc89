/*
 * Opens the crate screen for one crate block: it gives the screen title, builds the server handler
 * and makes the opening data for the client, all from the same crate id, world id, position and
 * key count.
 */
package com.belnofen.pokecrates.gui

import com.belnofen.pokecrates.PokeCrates
import com.belnofen.pokecrates.crate.CrateManager
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_3222

class CrateScreenHandlerFactory(
    private val crateId: String,
    private val worldId: String,
    private val pos: class_2338,
    private val keys: Int
) : ExtendedScreenHandlerFactory<CrateScreenData> {

    override fun method_5476(): class_2561 {
        // With no crate manager, or no crate under this id, the raw crate id becomes the title.
        val screenName = PokeCrates.crateManager?.getCrate(crateId)?.screenName ?: crateId
        return class_2561.method_43470(CrateManager.formatColors(screenName))
    }

    override fun createMenu(syncId: Int, inventory: class_1661, player: class_1657): class_1703 {
        return CrateScreenHandler(syncId, inventory, crateId, worldId, pos, keys, player as? class_3222)
    }

    override fun getScreenOpeningData(player: class_3222): CrateScreenData {
        return CrateScreenData(crateId, worldId, pos.method_10263(), pos.method_10264(), pos.method_10260(), keys)
    }
}
