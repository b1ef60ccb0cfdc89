// The start: a stand-in for the host, doing what Fabric Loader and a Minecraft server (with the client's part of
// opening a screen) do for this mod and no more. It reads fabric.mod.json from the classpath, runs the main then the
// client entrypoints, starts the stand-in server on a run directory (default "run"), fires the lifecycle events and
// runs typed lines from standard input on the server thread until "stop" or end of input. See README.md.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3908;
import net.minecraft.class_3929;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9290;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    public static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final Map<String, String> screenTitles = new ConcurrentHashMap<>();

    /**
     * Unlike the game's server entry point, this takes no option but the run directory and reads
     * standard input as a script of commands, player actions and waits.
     */
    public static void main(String[] args) throws Exception {
        loadMods();
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.startsWith("wait ")) Thread.sleep(Long.parseLong(line.substring(5).trim()));
            else if (!line.isBlank()) runLine(server, line);
        }
        stop(server);
    }

    /** Creates the entrypoints named in each fabric.mod.json and runs them: every main one, then every client one. */
    public static void loadMods() throws Exception {
        List<JsonObject> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                entrypoints.add(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints"));
            }
        }
        for (JsonObject mod : entrypoints) {
            for (Object entrypoint : create(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
        }
        // Client entrypoints run in the same process as the main ones, where Fabric runs them only
        // on a client, never on a dedicated server.
        for (JsonObject mod : entrypoints) {
            for (Object entrypoint : create(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    private static List<Object> create(JsonObject entrypoints, String kind) throws Exception {
        List<Object> created = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(kind)) return created;
        // Each entry must be a plain class name with a no-argument constructor; Fabric Loader also
        // accepts object entries with a language adapter, and field or method references, which
        // this code cannot load.
        for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
            created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        }
        return created;
    }

    public static MinecraftServer start(Path runDirectory) {
        MinecraftServer server = new MinecraftServer(runDirectory);
        // Only SERVER_STARTED fires at start and only SERVER_STOPPING at stop; Fabric also fires
        // SERVER_STARTING before the first and SERVER_STOPPED after the second.
        onServerThread(server, () -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server));
        return server;
    }

    /** Closes every open screen, as players leaving do, then fires SERVER_STOPPING. */
    public static void stop(MinecraftServer server) {
        onServerThread(server, () -> {
            for (class_3222 player : server.method_3760().method_14571()) player.method_7346();
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        });
    }

    public static void runLine(MinecraftServer server, String line) {
        onServerThread(server, () -> handle(server, line));
    }

    private static void onServerThread(MinecraftServer server, Runnable task) {
        try {
            CompletableFuture.runAsync(task, server).join();
        } catch (CompletionException e) {
            LOGGER.error("Task failed", e.getCause());
        }
    }

    public static void print(String line) {
        System.out.println(line);
    }

    private static void handle(MinecraftServer server, String line) {
        String[] words = line.trim().split(" +");
        if (line.startsWith("/")) {
            server.method_3734().method_44252(server.method_3739(), line);
            return;
        }
        if (words[0].equals("join")) {
            int level = words.length > 2 && words[2].equals("op") ? 4 : 0;
            // A joining player is only added to the player list, with no join events or packets as
            // a real login would bring.
            server.method_3760().method_14571().add(new class_3222(server, server.method_30002(), words[1], level));
            return;
        }
        class_3222 player = words.length > 1 ? server.method_3760().method_14566(words[1]) : null;
        boolean console = words.length > 1 && words[1].equals("console");
        if (player == null && !console) {
            print("[start] unknown line or player: " + line);
            return;
        }
        if (player != null && player.field_7512 == null && List.of("click", "show").contains(words[0])) {
            print("[start] " + words[1] + " has no screen open");
            return;
        }
        switch (words[0]) {
            case "as" -> server.method_3734().method_44252(source(server, player), line.substring(line.indexOf('/')));
            case "look" -> player.lookingAt = words.length > 4 ? position(words) : null;
            case "use" -> UseBlockCallback.EVENT.invoker()
                    .interact(player, player.method_37908(), class_1268.field_5808, new class_3965(position(words), false));
            case "click" -> player.field_7512.method_7593(Integer.parseInt(words[2]), 0, class_1713.field_7790, player);
            case "show" -> show(player);
            case "close" -> player.method_7346();
            case "complete" -> {
                class_2168 source = console ? server.method_3739() : source(server, player);
                CommandDispatcher<class_2168> dispatcher = server.method_3734().method_9235();
                List<Suggestion> suggestions = dispatcher.getCompletionSuggestions(
                        dispatcher.parse(line.substring(line.indexOf('/') + 1), source)).join().getList();
                print("[suggest " + words[1] + "] " + suggestions.stream().map(Suggestion::getText).collect(Collectors.joining(" ")));
            }
            default -> print("[start] unknown line: " + line);
        }
    }

    private static class_2168 source(MinecraftServer server, class_3222 player) {
        return new class_2168(server, player, player.permissionLevel);
    }

    private static class_2338 position(String[] words) {
        return new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    private static void show(class_3222 player) {
        String name = player.method_5477().getString();
        print("[show " + name + "] \"" + screenTitles.get(name) + "\"");
        List<class_1735> slots = player.field_7512.field_7761;
        for (int i = 0; i < Math.min(54, slots.size()); i++) {
            class_1799 stack = slots.get(i).method_7677();
            if (stack.method_7960()) continue;
            StringBuilder text = new StringBuilder("[show " + name + "] " + i + " "
                    + class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947());
            for (Object component : stack.components().values()) {
                text.append(" | ").append(component instanceof class_9290 lore
                        ? lore.comp_2400().stream().map(class_2561::getString).collect(Collectors.joining(" / "))
                        : component instanceof class_2561 line ? line.getString() : component);
            }
            print(text.toString());
        }
    }

    /** The network and client's part: sends the opening data through the type's codec and builds the client screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openOnClient(class_3222 player, class_3908 factory, class_1703 handler, int syncId) {
        String name = player.method_5477().getString();
        String title = factory.method_5476().getString();
        screenTitles.put(name, title);
        if (!(factory instanceof ExtendedScreenHandlerFactory opening)
                || !(handler.method_17358() instanceof ExtendedScreenHandlerType type)) return;
        class_9129 buf = new class_9129();
        type.getPacketCodec().encode(buf, opening.getScreenOpeningData(player));
        class_1661 inventory = new class_1661(player);
        class_1703 clientHandler = type.create(syncId, inventory, type.getPacketCodec().decode(buf));
        class_3929.class_3930 provider = class_3929.PROVIDERS.get(type);
        if (provider == null) return;
        class_437 screen = provider.create(clientHandler, inventory, factory.method_5476());
        // The screen size is fixed at 427 by 240 here rather than taken from a window.
        screen.field_22789 = 427;
        screen.field_22790 = 240;
        String prefix = "[client " + name + "]";
        print(prefix + " " + screen.getClass().getSimpleName() + " \"" + title + "\"");
        screen.method_25394(new class_332(prefix), 0, 0, 0f);
    }
}
