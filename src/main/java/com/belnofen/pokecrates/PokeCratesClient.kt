/*
 * Client entry point that binds the crate screen handler type to CrateScreen, so opening that
 * handler on the client shows this screen.
 */
package com.belnofen.pokecrates

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_3929

@Environment(EnvType.CLIENT)
class PokeCratesClient : ClientModInitializer {
    override fun onInitializeClient() {
        class_3929.method_17542(PokeCrates.CRATE_SCREEN_HANDLER) { handler, inv, title ->
            CrateScreen(handler, inv, title)
        }
    }
}
