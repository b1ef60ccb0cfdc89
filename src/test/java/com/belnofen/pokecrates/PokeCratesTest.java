/*
 * Tests drive the crate mod end to end: mods load once, then each test starts a server in its own
 * temporary run directory, feeds it text lines through Main.runLine and checks what they printed
 * to standard out. Standard out is redirected once into one shared buffer, so each test records
 * where its own output begins, and run() returns only the slice printed during that call. Before
 * every test Steve joins with the op flag and Alex joins without it. Crates are added by writing
 * JSON into config/pokecrates/crates and reloading, and placeCrate makes block 10 64 10 a crate
 * and right-clicks it as Steve. Results that arrive later, such as a finished spin, are polled
 * with await.
 */
package com.belnofen.pokecrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.belnofen.pokecrates.config.CrateConfig;
import com.belnofen.pokecrates.gui.CrateScreenData;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1703;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod through the start's own loading and the stand-in server, as typed lines would. */
class PokeCratesTest {
    /**
     * Static, so the single redirect made in loadModsOnce keeps capturing across all tests; it is
     * never cleared, which is why testStart exists.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * JUnit gives each test a new empty directory, so config files and the database start fresh
     * every time.
     */
    @TempDir
    Path runDirectory;
    private MinecraftServer server;
    /**
     * Buffer length when this test began; output() cuts off everything before it, so text printed
     * by earlier tests cannot satisfy a later assertion.
     */
    private int testStart;

    @BeforeAll
    static void loadModsOnce() throws Exception {
        // Autoflush is on, so each printed line reaches the buffer at once, which await and run
        // depend on.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        Main.loadMods();
    }

    @BeforeEach
    void startServer() {
        // Taken before Main.start, so lines printed while the server starts and by the two joins
        // count as this test's output.
        testStart = output.toString(StandardCharsets.UTF_8).length();
        server = Main.start(runDirectory);
        run("join Steve op", "join Alex");
    }

    @AfterEach
    void stopServer() {
        Main.stop(server);
    }

    /** What this test has printed so far. */
    private String output() {
        return output.toString(StandardCharsets.UTF_8).substring(testStart);
    }

    /** Runs the lines and returns what they printed. */
    private String run(String... lines) {
        // The mark is relative to output(), so the returned slice holds only what was printed
        // while these lines ran.
        int mark = output().length();
        for (String line : lines) Main.runLine(server, line);
        return output().substring(mark);
    }

    private void await(String expected) throws InterruptedException {
        // Polls every 50 ms for up to 20 s against everything this test has printed, so a line
        // printed before await was called still matches.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (output().contains(expected)) return;
        }
        fail("never printed: " + expected + "\n" + output());
    }

    private void addCrate(String id, int interval, String prizes) throws Exception {
        // Builds the JSON by concatenation with nothing escaped, so ids and names must be plain
        // words; the crates folder is the one server start creates, as the first test checks.
        Files.writeString(runDirectory.resolve("config/pokecrates/crates/" + id + ".json"), "{\"crateID\":\"" + id
                + "\",\"crateName\":\"&b" + id + "\",\"screenName\":\"&b" + id + " Crate\",\"animationInterval\":" + interval
                + ",\"prizes\":[" + prizes + "]}");
        // A new file is only seen after a reload; checking the reply also catches a reload that
        // rejected the JSON.
        assertTrue(run("/crate reload").contains("configuration reloaded"));
    }

    /**
     * The tests see %player% in command and broadcastGlobal replaced by the winner's name, e.g.
     * "[broadcast] Steve won Gem" and "[server] /crate give sample Steve 4".
     */
    private static String prize(double weight, String command, String material, String name) {
        return "{\"weight\":" + weight + ",\"command\":\"" + command + "\",\"messageGlobal\":true,\"broadcastGlobal\":\"%player% won "
                + name + "\",\"broadcastPlayer\":\"&aYou won " + name + "\",\"displayItem\":{\"material\":\"" + material
                + "\",\"displayname\":\"" + name + "\"}}";
    }

    private String placeCrate(String id) {
        // The look sets the block /crate set acts on, and the bare "look Steve" follows it before
        // the right-click; only the right-click's output is returned.
        run("look Steve 10 64 10", "as Steve /crate set " + id, "look Steve");
        return run("use Steve 10 64 10");
    }

    @Test
    void loadingRegistersAndServerStartWritesConfig() throws Exception {
        // The handler type under pokecrates:crate must already be registered by loadMods, before
        // any server starts.
        assertInstanceOf(ExtendedScreenHandlerType.class, class_7923.field_41187.method_10223(class_2960.method_60655("pokecrates", "crate")));
        Path config = runDirectory.resolve("config/pokecrates");
        assertTrue(Files.exists(config.resolve("config.json")) && Files.exists(config.resolve("crates/sample.json")));
        assertTrue(Files.exists(config.resolve("pokecrates.db")));
        assertTrue(run("/crate list").contains("§7- §6§lSample Crate §8(3 prizes)"));
        // After stop, the mod must drop its database handle.
        Main.stop(server);
        assertNull(PokeCrates.Companion.getDatabase());
        Files.delete(config.resolve("pokecrates.db"));
        // A directory where the database file was makes opening fail on the next start; the server
        // must still start, with no database in use.
        Files.createDirectory(config.resolve("pokecrates.db"));
        server = Main.start(runDirectory);
        assertNull(PokeCrates.Companion.getDatabase(), "a database that cannot be opened is not used");
    }

    @Test
    void giveAndTakeKeys() {
        // Worked count: 2 keys given, then "take" without an amount removes 1, so the listing at
        // the end shows 1.
        assertTrue(run("/crate give sample Steve 2").contains("Gave §62 §akeys"));
        assertTrue(run("/crate give nope Steve").contains("§cCrate §6nope §cdoes not exist!"));
        assertTrue(run("/crate give sample Nobody").contains("No player was found"));
        // Without permission Alex is told the command is unknown rather than denied.
        assertTrue(run("as Alex /crate give sample Alex").contains("[Alex] Unknown or incomplete command"));
        assertTrue(run("/crate take sample Steve 5").contains("doesn't have enough keys"));
        // Zero is refused by the amount argument's lower bound of 1 before the command itself
        // runs.
        assertTrue(run("/crate take sample Steve 0").contains("Integer must not be less than 1"));
        assertTrue(run("/crate take sample Steve").contains("Took §61 §ckeys"));
        assertTrue(run("/crate keys Steve").contains("§7- §6§lSample Crate§7: §f1"));
    }

    @Test
    void keysOfOneselfAndOthers() {
        // Crate ids match regardless of case: SAMPLE gives keys for sample.
        run("/crate give SAMPLE Alex 3");
        assertTrue(run("as Alex /crate keys").contains("[Alex] §7- §6§lSample Crate§7: §f3"));
        assertTrue(run("as Steve /crate keys").contains("[Steve] §eYou don't have any crate keys."));
        // Alex may list only his own keys, while Steve may list anyone's.
        assertTrue(run("as Alex /crate keys Steve").contains("Unknown or incomplete command"));
        assertTrue(run("as Steve /crate keys Alex").contains("[Steve] §6§lAlex's Crate Keys:"));
    }

    @Test
    void setAndRemoveCrateBlock() {
        // No look has been issued yet, so there is no target block.
        assertTrue(run("as Steve /crate set sample").contains("You must be looking at a block!"));
        // The look stays in effect for the lines after it.
        assertTrue(run("look Steve 10 64 10", "as Steve /crate set nope").contains("does not exist"));
        assertTrue(run("as Steve /crate set sample").contains("You have turned this block into a crate"));
        assertTrue(run("as Alex /crate set sample").contains("Unknown or incomplete command"));
        // A line without "as" runs from the console, which has no player to act for.
        assertTrue(run("/crate set sample").contains("must be run by a player"));
        assertTrue(run("as Steve /crate remove").contains("§cCrate block removed!"));
        assertTrue(run("as Steve /crate remove").contains("There is no crate here!"));
        // Once the block is removed, a right-click no longer opens the crate screen.
        assertFalse(run("use Steve 10 64 10").contains("CrateScreen"));
    }

    @Test
    void reloadListAndSuggestions() throws Exception {
        addCrate("starter", 50, prize(1, "", "minecraft:paper", "P"));
        assertTrue(run("as Alex /crate list").contains("§7- §bstarter §8(1 prizes)"));
        assertTrue(run("as Alex /crate reload").contains("Unknown or incomplete command"));
        // Completion offers only crates starting with the typed prefix: "st" gives starter alone,
        // and "sa" gives sample alone, for the console too.
        assertTrue(run("complete Steve /crate give st").contains("[suggest Steve] starter\n"));
        assertTrue(run("complete console /crate give sa").contains("[suggest console] sample\n"));
        // Alex is offered only the subcommands he may run.
        assertTrue(run("complete Alex /crate ").contains("[suggest Alex] keys list\n"));
    }

    @Test
    void rightClickOpensMainDisplayAndClientScreen() {
        run("/crate give sample Steve 1");
        String opened = placeCrate("sample");
        assertTrue(opened.contains("[client Steve] CrateScreen \"§6§lSample Crate\""));
        String background = "drawTexture minecraft:textures/gui/container/generic_54.png 125 9 0 0 176 125";
        // The chest background is drawn in two parts, the top 125 pixels and then the bottom 96
        // from v 126; the top part must be drawn exactly once.
        assertTrue(opened.contains(background) && opened.indexOf(background) == opened.lastIndexOf(background));
        assertTrue(opened.contains("drawTexture minecraft:textures/gui/container/generic_54.png 125 134 0 126 176 96"));
        String shown = run("show Steve");
        // Main display layout: crate chest at slot 4, spin at 31, odds at 32, key count at 40,
        // close at 49.
        assertTrue(shown.contains("4 minecraft:chest x1 | §6§lSample Crate"));
        assertTrue(shown.contains("31 minecraft:lime_stained_glass_pane x1 | §a§lSPIN!"));
        assertTrue(shown.contains("40 minecraft:tripwire_hook x1 | §eYour Keys: §f1"));
        assertTrue(shown.contains("32 minecraft:paper x1 | §d§lREWARD ODDS"));
        assertTrue(shown.contains("49 minecraft:barrier x1 | §c§lCLOSE"));
        run("click Steve 49");
        assertTrue(run("show Steve").contains("has no screen open"));

        // Round-trips screen data through its codec, including negative coordinates.
        CrateScreenData data = new CrateScreenData("sample", "minecraft:overworld", -7, -60, 300000, 12);
        class_9129 buf = new class_9129();
        CrateScreenData.Companion.getCODEC().encode(buf, data);
        assertEquals(data, CrateScreenData.Companion.getCODEC().decode(buf));
    }

    @Test
    void previewPagesThroughAllPrizesWithChances() throws Exception {
        StringBuilder prizes = new StringBuilder(prize(2, "", "minecraft:diamond", "First"));
        // Worked chance: weights 2 + 29 × 1 = 31, so First has 2/31 ≈ 6.5% and each other prize
        // 1/31 ≈ 3.2%.
        for (int i = 2; i <= 30; i++) prizes.append(',').append(prize(1, "", "minecraft:emerald", "Prize" + i));
        addCrate("big", 50, prizes.toString());
        placeCrate("big");
        String page1 = run("click Steve 30", "show Steve");
        // Prizes fill rows of seven in slots 10–16, 19–25, 28–34 and 37–43, 28 a page, so 30
        // prizes need 2 pages; Prize28 ends page 1 at slot 43 and Prize29 starts page 2 at slot
        // 10.
        assertTrue(page1.contains("Page: §f1/2") && page1.contains("10 minecraft:diamond x1 | First |  / §7Chance: §e6.5%"));
        assertTrue(page1.contains("43 minecraft:emerald x1 | Prize28") && page1.contains("53 minecraft:arrow x1 | §e→ Next Page"));
        String page2 = run("click Steve 53", "show Steve");
        assertTrue(page2.contains("Page: §f2/2") && page2.contains("10 minecraft:emerald x1 | Prize29 |  / §7Chance: §e3.2%"));
        assertTrue(page2.contains("45 minecraft:arrow x1 | §e← Previous Page") && !page2.contains("Next Page"));
        assertTrue(run("click Steve 45", "show Steve").contains("Page: §f1/2"));
        // Slot 49 returns to the main display, where slot 31 shows NO KEYS because Steve holds no
        // keys for this crate.
        assertTrue(run("click Steve 49", "show Steve").contains("31 minecraft:red_stained_glass_pane x1 | §c§lNO KEYS"));
    }

    @Test
    void spinTakesKeyRunsPrizeAndReturns() throws Exception {
        // The prize command gives 4 sample keys, which the key listing later checks.
        addCrate("fast", 10, prize(1, "crate give sample %player% 4", "minecraft:diamond", "Gem"));
        run("/crate give fast Steve 1");
        placeCrate("fast");
        run("click Steve 31");
        // While Steve spins, the crate is locked to him.
        assertTrue(run("use Alex 10 64 10").contains("[Alex] §cSomeone else is already using this crate!"));
        await("[Steve] §aYou won Gem");
        String spun = output();
        assertTrue(spun.contains("[server] /crate give sample Steve 4") && spun.contains("Gave §64 §akeys"));
        assertTrue(spun.contains("[broadcast] Steve won Gem") && spun.contains("[sound Steve] minecraft:entity.player.levelup"));
        assertTrue(spun.contains("[sound Steve] minecraft:block.ender_chest.open"));
        String keys = run("/crate keys Steve");
        // The single key for the spun crate was spent, so that crate no longer shows in the
        // listing.
        assertTrue(keys.contains("§6§lSample Crate§7: §f4") && !keys.contains("§bfast"));
        await("[sound Steve] minecraft:entity.item.pickup");
        // Waits up to 10 s for the main display to come back after the win.
        for (long end = System.currentTimeMillis() + 10_000; !run("show Steve").contains("§c§lNO KEYS"); Thread.sleep(100)) {
            assertTrue(System.currentTimeMillis() < end, "never returned to the main display");
        }
        // Clicking spin with no keys plays a refusal sound.
        assertTrue(run("click Steve 31").contains("[sound Steve] minecraft:entity.villager.no"));
        // The lock is released once the spin is over.
        assertFalse(run("use Alex 10 64 10").contains("already using"));
    }

    @Test
    void closingMidSpinStillAwards() throws Exception {
        // A long interval makes the close land mid-spin; closing must still run the prize command
        // and announce the win at once.
        addCrate("slow", 200, prize(1, "crate give sample %player% 9", "minecraft:emerald", "Emerald"));
        run("/crate give slow Steve 1");
        placeCrate("slow");
        run("click Steve 31");
        String closed = run("close Steve");
        assertTrue(closed.contains("[Steve] §e[PokéCrates] §7Animation cancelled - prize awarded!"));
        assertTrue(closed.contains("[server] /crate give sample Steve 9") && closed.contains("[Steve] §aYou won Emerald"));
        assertFalse(run("use Alex 10 64 10").contains("already using"));

        addCrate("fast", 10, prize(1, "", "minecraft:diamond", "Gem"));
        run("/crate give fast Steve 1");
        placeCrate("fast");
        run("click Steve 31");
        await("[Steve] §aYou won Gem");
        // Keeps the handler open at the moment of winning, since the close below replaces the
        // player's current handler.
        class_1703 handler = server.method_3760().method_14566("Steve").field_7512;
        run("close Steve");
        // For 3 s the closed handler's slot 31 must not take the item checked here, that is, the
        // screen closed after the win must not go back to idle.
        for (long end = System.currentTimeMillis() + 3_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            assertFalse(handler.field_7761.get(31).method_7677().method_7909() == class_1802.field_8879, "closed screen went back to idle");
        }
    }

    @Test
    void displayItemsAndPokemonModels() throws Exception {
        // The escaped quotes become plain quotes inside the JSON value, giving species and aspects
        // for the model item.
        addCrate("poke", 50, String.join(",",
                prize(1, "", "cobblemon:pokemon_model{species:\\\"cobblemon:pikachu\\\",aspects:[\\\"shiny\\\"]}", "Pika"),
                prize(1, "", "cobblemon:pokemon_model{species:\\\"cobblemon:nosuchmon\\\"}", "Nosuch"),
                prize(1, "", "minecraft:diamond[enchantments={levels:{sharpness:1}}]", "Sharp"),
                prize(1, "", "minecraft:nosuchitem", "Unknown"),
                prize(1, "", "Not An Id!", "Broken")));
        placeCrate("poke");
        String shown = run("click Steve 30", "show Steve");
        assertTrue(shown.contains("10 cobblemon:pokemon_model x1 | PokemonItemComponent[species=cobblemon:pikachu, aspects=[shiny]] | Pika"));
        // A species that does not exist falls back to a player head.
        assertTrue(shown.contains("11 minecraft:player_head x1 | Nosuch"));
        assertTrue(shown.contains("12 minecraft:diamond x1 | Sharp"));
        // An unknown item id and text that is not an id both fall back to paper.
        assertTrue(shown.contains("13 minecraft:paper x1 | Unknown") && shown.contains("14 minecraft:paper x1 | Broken"));
    }

    @Test
    void prizeSelectionFollowsWeights() throws Exception {
        // A prize of weight 0 is never chosen, so all 200 draws must give the weight-3 prize.
        addCrate("weighted", 50, prize(0, "", "minecraft:paper", "Never") + "," + prize(3, "", "minecraft:paper", "Always"));
        CrateConfig crate = PokeCrates.Companion.getCrateManager().getCrate("WEIGHTED");
        for (int i = 0; i < 200; i++) {
            assertEquals("Always", PokeCrates.Companion.getCrateManager().selectPrize(crate).getDisplayItem().getDisplayname());
        }
        addCrate("empty", 50, "");
        // A crate with no prizes gives null rather than a prize.
        assertNull(PokeCrates.Companion.getCrateManager().selectPrize(PokeCrates.Companion.getCrateManager().getCrate("empty")));
    }
}
