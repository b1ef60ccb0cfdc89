// Stand-in for Minecraft 1.21.1 PlayerManager (class_3324): the players online.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.Main;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_5477().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /**
     * Only prints here, while the game sends the text to every player and honours overlay.
     */
    public void method_43514(class_2561 message, boolean overlay) {
        Main.print("[broadcast] " + message.getString());
    }
}
