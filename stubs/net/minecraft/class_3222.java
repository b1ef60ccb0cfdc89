// Stand-in for Minecraft 1.21.1 ServerPlayerEntity (class_3222): messages, open and close screens.
package net.minecraft;

import java.util.OptionalInt;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    /** Operator level: 4 for an op, 0 otherwise. */
    public final int permissionLevel;
    private int screenHandlerSyncId;

    public class_3222(MinecraftServer server, class_3218 world, String name, int permissionLevel) {
        super(world, name);
        this.field_13995 = server;
        this.permissionLevel = permissionLevel;
    }

    /**
     * overlay is ignored and every message prints as chat, where the game shows overlay messages
     * above the hotbar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        Main.print("[" + method_5477().getString() + "] " + message.getString());
    }

    public OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != null) method_7346();
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenHandlerSyncId, new class_1661(this), this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        Main.openOnClient(this, factory, handler, screenHandlerSyncId);
        return OptionalInt.of(screenHandlerSyncId);
    }

    public void method_7346() {
        class_1703 handler = field_7512;
        field_7512 = null;
        if (handler != null) handler.method_7595(this);
    }
}
