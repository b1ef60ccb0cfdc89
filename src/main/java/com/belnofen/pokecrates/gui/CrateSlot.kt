package com.belnofen.pokecrates.gui

import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1735
import net.minecraft.class_1799

/**
 * A crate GUI slot: display only, nothing can be taken out or put in.
 */
class CrateSlot(inventory: class_1263, index: Int, x: Int, y: Int) : class_1735(inventory, index, x, y) {
    /**
     * Both checks return false for any player and any stack, so nothing ever moves through this
     * slot.
     */
    override fun method_7674(player: class_1657): Boolean = false
    override fun method_7680(stack: class_1799): Boolean = false
}
