/*
 * Carries the crate id, world id, block position and key count to the client when the crate screen
 * opens, with a codec that writes these six values and reads them back.
 */
package com.belnofen.pokecrates.gui

import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Opening data sent to the client with the crate screen.
 */
data class CrateScreenData(
    val crateId: String,
    val worldId: String,
    val posX: Int,
    val posY: Int,
    val posZ: Int,
    val keyCount: Int
) {
    companion object {
        /**
         * The decoder reads in the encoder's order, two strings then four ints, so any change to
         * one lambda must be matched in the other.
         */
        val CODEC: class_9139<class_9129, CrateScreenData> = class_9139.method_56438<class_9129, CrateScreenData>(
            { data, buf ->
                buf.method_10814(data.crateId)
                buf.method_10814(data.worldId)
                buf.method_10804(data.posX)
                buf.method_10804(data.posY)
                buf.method_10804(data.posZ)
                buf.method_10804(data.keyCount)
            },
            { buf ->
                CrateScreenData(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816()
                )
            }
        )
    }
}
