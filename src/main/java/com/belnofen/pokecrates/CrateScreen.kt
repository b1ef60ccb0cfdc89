package com.belnofen.pokecrates

import com.belnofen.pokecrates.gui.CrateScreenHandler

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1661
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_465

/**
 * Roda APENAS no cliente (EnvType.CLIENT garante isso).
 * O servidor nunca conhece essa classe.
 *
 * Texture: usamos o generic_54.png como base.
 */
@Environment(EnvType.CLIENT)
class CrateScreen(
    handler: CrateScreenHandler,
    inventory: class_1661,
    title: class_2561
) : class_465<CrateScreenHandler>(handler, inventory, title) {

    init {
        // Set in init so method_2389 centers with 222 from the first frame; field_25270 becomes
        // 222 - 94 = 128.
        field_2779 = 222
        field_25270 = field_2779 - 94
    }

    override fun method_2389(context: class_332, delta: Float, mouseX: Int, mouseY: Int) {
        // With field_22790 = 300 and field_2779 = 222, y = (300 - 222) / 2 = 39.
        val x = (field_22789 - field_2792) / 2
        val y = (field_22790 - field_2779) / 2

        // Usa o background padrão de chest (9 colunas × 6 linhas)
        context.method_25302(TEXTURE, x, y, 0, 0, field_2792, 125)
        // Player inventory
        context.method_25302(TEXTURE, x, y + 108 + 17, 0, 126, field_2792, 96)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        // Runs after super, so its output is drawn over what super drew.
        method_2380(context, mouseX, mouseY)
    }

    companion object {
        val TEXTURE: class_2960 = class_2960.method_60655("minecraft", "textures/gui/container/generic_54.png")
    }
}
