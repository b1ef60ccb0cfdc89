// Stand-in for Minecraft 1.21.1's MinecraftServer: run directory, one overworld, players, commands, and the one
// server thread that execute() feeds. No game world, network or ticking is rebuilt.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

/**
 * Holds a run directory, one overworld, a player manager and commands; unlike Minecraft, which
 * queues tasks for its tick loop, execute hands each task straight to one daemon thread.
 */
public class MinecraftServer implements Executor {
    private final Path runDirectory;
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld;
    private final class_2170 commandManager;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        this.overworld = new class_3218(this, new class_5321<>(class_2960.method_60655("minecraft", "overworld")));
        this.commandManager = new class_2170(class_2170.class_5364.field_25420, new class_7157() {
        });
    }

    public Path method_3831() {
        return runDirectory;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2168 method_3739() {
        return new class_2168(this, null, 4);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    @Override
    public void execute(Runnable task) {
        serverThread.execute(task);
    }
}
