// Stand-in for Minecraft 1.21.1 ServerCommandSource (class_2168): who runs a command, and at what permission level.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /**
     * broadcastToOps is ignored, and feedback goes only to this source, where the game can also
     * relay it to other operators.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        send(feedbackSupplier.get());
    }

    public void method_9213(class_2561 message) {
        send(message);
    }

    private void send(class_2561 message) {
        if (player != null) player.method_7353(message, false);
        else Main.print("[console] " + message.getString());
    }
}
