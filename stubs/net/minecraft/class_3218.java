// Stand-in for Minecraft 1.21.1 ServerWorld (class_3218): plays sounds to the players in it.
package net.minecraft;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey) {
        super(registryKey, false);
        this.server = server;
    }

    @Override
    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound,
                             class_3419 category, float volume, float pitch) {
        // Position and volume are ignored, so every other player in this world hears the sound,
        // where the game limits it by distance.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player != source && player.method_37908() == this) {
                Main.print("[sound " + player.method_5477().getString() + "] " + sound.method_14833());
            }
        }
    }
}
