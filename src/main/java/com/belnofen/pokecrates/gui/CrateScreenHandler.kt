/*
 * Drives a 54-slot crate menu where a player can browse a crate's prizes and spend one key on a
 * slot-machine spin that lands on a prize drawn in advance. Only the server-side instance, built
 * with a non-null serverPlayer, fills slots and animates. The client instance made from
 * CrateScreenData only lays out slots. The display moves between a main menu with a slow idle
 * scroll, a paged reward preview and the spin, and the flags showingPreview, isSpinning and
 * idleAnimationRunning decide which mode is live. Animation timing runs on short-lived background
 * threads that sleep and then post each frame back to the server through execute. The key is taken
 * from the database before the spin, and the prize is awarded when the spin ends or when the menu
 * is closed mid-spin.
 */
package com.belnofen.pokecrates.gui

import com.belnofen.pokecrates.PokeCrates
import com.belnofen.pokecrates.config.CrateConfig
import com.belnofen.pokecrates.config.Prize
import com.belnofen.pokecrates.crate.CrateManager
import net.minecraft.class_1277
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_7923
import net.minecraft.class_9290
import net.minecraft.class_9334
import net.minecraft.server.MinecraftServer

/**
 * CSGO-style crate opening with preview
 * 
 * Layout (54 slots - 6 rows):
 * 
 * [0]  [1]  [2]  [3]  [4]  [5]  [6]  [7]  [8]
 * [9]  [10] [11] [12] [13] [14] [15] [16] [17]
 * [18] [19] [20] [21] [22] [23] [24] [25] [26]
 * [27] [28] [29] [30] [31] [32] [33] [34] [35]
 * [36] [37] [38] [39] [40] [41] [42] [43] [44]
 * [45] [46] [47] [48] [49] [50] [51] [52] [53]
 * 
 * SPIN BAR: 19 20 21 22 23 24 25
 * 
 * Slot 4 = Crate title
 * Slot 30 = Preview rewards button
 * Slot 31 = SPIN button
 * Slot 40 = Key info
 * Slot 49 = Close
 */
class CrateScreenHandler : class_1703 {
    
    /**
     * Slot numbers below index the 54 crate slots row by row (row × 9 + column), as in the class
     * comment's grid. SLOT_SUMMARY 32 holds the reward-odds item beside the spin button.
     */
    companion object {
        const val SLOT_PREVIEW = 30
        const val SLOT_SPIN = 31
        const val SLOT_SUMMARY = 32
        const val SLOT_KEYS_INFO = 40
        const val SLOT_CLOSE = 49
        
        /**
         * The seven middle slots of the third row form the strip that both the idle scroll and the
         * spin draw into.
         */
        val SPIN_SLOTS = listOf(19, 20, 21, 22, 23, 24, 25)
        /**
         * This is an index into SPIN_SLOTS, not a slot number: SPIN_SLOTS[3] is slot 22, the
         * landing position.
         */
        const val CENTER_SLOT_INDEX = 3
        /**
         * Number of frames per spin. Each frame shifts the strip one item, so after 45 frames
         * spinItems[45 + 3] sits in the center.
         */
        const val TOTAL_SPIN_TICKS = 45
        
        /**
         * The 24 outer slots except title slot 4 and close slot 49, so recolouring the frame never
         * overwrites either of them.
         */
        val BORDER_SLOTS = listOf(
            0, 1, 2, 3, 5, 6, 7, 8,
            9, 17, 18, 26, 27, 35, 36, 44,
            45, 46, 47, 48, 50, 51, 52, 53
        )
        
        /**
         * The seven inner columns of rows 1 to 4 give 28 prizes per page. They overlap the
         * main-menu button slots, which is harmless because the preview redraws all 54 slots
         * first.
         */
        val PREVIEW_SLOTS = listOf(
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
        )
    }
    
    private val playerInventory: class_1661
    /**
     * Backing store for the 54 crate slots; every display change writes stacks here.
     */
    private val inventory: class_1277
    private val crateId: String
    private val worldId: String
    private val pos: class_2338
    /**
     * Local copy, decremented only after a successful database removal, so redraws can show the
     * new count without another query.
     */
    private var keyCount: Int
    /**
     * Null on the client-side instance; every method needing the server or the player returns
     * early when it is null.
     */
    private val serverPlayer: class_3222?
    
    private var isSpinning = false
    /**
     * Frames completed in the current spin; used both for the slowdown curve and for the stop at
     * TOTAL_SPIN_TICKS.
     */
    private var spinTicks = 0
    /**
     * Drawn at spin start and awarded on finish or on an early close; when it is null nothing is
     * awarded.
     */
    private var selectedPrize: Prize? = null
    /**
     * Shared strip for both animations: 100 draws for the idle scroll, replaced by 60 draws when a
     * spin starts.
     */
    private var spinItems = mutableListOf<Prize>()
    /**
     * Index in spinItems of the item shown in the leftmost spin slot during a spin.
     */
    private var currentOffset = 0
    private var borderColorIndex = 0
    private var idleAnimationRunning = false
    /**
     * Idle counterpart of currentOffset; it wraps modulo spinItems.size.
     */
    private var idleOffset = 0
    /**
     * True from key removal until the spin ends. method_7595 uses it so a close mid-spin still
     * awards once, and finishSpin clears it so a later close awards nothing.
     */
    private var keyConsumed = false
    
    /**
     * Eight stacks cycled around the frame during a spin; the list size is the modulus used in
     * updateAnimatedBorder.
     */
    private val borderColors = listOf(
        class_1802.field_8879,
        class_1802.field_8761,
        class_1802.field_8703,
        class_1802.field_8581,
        class_1802.field_8085,
        class_1802.field_8747,
        class_1802.field_8739,
        class_1802.field_8119
    )
    
    private var showingPreview = false
    /**
     * Zero-based page, reset to 0 whenever the preview is opened or left.
     */
    private var previewPage = 0
    
    /**
     * Client-side entry point: it rebuilds the block position from three coordinates and passes a
     * null player, so no slot content or animation is produced.
     */
    constructor(syncId: Int, playerInventory: class_1661, data: CrateScreenData) : this(
        syncId,
        playerInventory,
        data.crateId,
        data.worldId,
        class_2338(data.posX, data.posY, data.posZ),
        data.keyCount,
        null
    )
    
    /**
     * The order slots are added fixes menu indices: 0–53 are the crate grid, 54–80 the player's
     * main rows and 81–89 the hotbar. This is why method_7593 ignores indices of 54 and above.
     */
    constructor(
        syncId: Int,
        playerInventory: class_1661,
        crateId: String,
        worldId: String,
        pos: class_2338,
        keyCount: Int,
        serverPlayer: class_3222?
    ) : super(PokeCrates.CRATE_SCREEN_HANDLER, syncId) {
        this.playerInventory = playerInventory
        this.inventory = class_1277(54)
        this.crateId = crateId
        this.worldId = worldId
        this.pos = pos
        this.keyCount = keyCount
        this.serverPlayer = serverPlayer
        
        for (y in 0 until 6) {
            for (x in 0 until 9) {
                // Crate slots sit on an 18-pixel grid starting at (8, 18); slot 22 (x 4, y 2)
                // lands at (80, 54).
                this.method_7621(CrateSlot(inventory, x + y * 9, 8 + x * 18, 18 + y * 18))
            }
        }
        
        for (y in 0 until 3) {
            for (x in 0 until 9) {
                // Player inventory indices 9 to 35 are the three main rows, drawn from y 140 below
                // the six crate rows.
                this.method_7621(class_1735(playerInventory, x + y * 9 + 9, 8 + x * 18, 140 + y * 18))
            }
        }
        
        for (x in 0 until 9) {
            // Inventory indices 0 to 8 form the bottom row at y 198.
            this.method_7621(class_1735(playerInventory, x, 8 + x * 18, 198))
        }
        
        if (serverPlayer != null) {
            refreshMainDisplay()
            startIdleAnimation()
        }
    }
    
    /**
     * Fills spinItems with 100 weighted draws and starts the idle loop. The early return on a
     * running loop stops repeated calls, such as from BACK or the end of a spin, from starting a
     * second loop.
     */
    private fun startIdleAnimation() {
        if (idleAnimationRunning) return
        idleAnimationRunning = true
        
        val player = serverPlayer ?: return
        val cm = PokeCrates.crateManager ?: return
        val crate = cm.getCrate(crateId) ?: return
        
        spinItems.clear()
        repeat(100) {
            // A null draw falls back to the first prize; only an empty prize list leaves spinItems
            // empty.
            val prize = PokeCrates.crateManager?.selectPrize(crate) ?: crate.prizes.firstOrNull()
            if (prize != null) spinItems.add(prize)
        }
        
        scheduleIdleTick(player.field_13995)
    }
    
    /**
     * Each call spawns one thread that sleeps 800 ms, posts a frame to the server thread, then
     * calls itself to queue the next frame. The loop ends at the first check that finds the idle
     * flag off or a spin or preview active.
     */
    private fun scheduleIdleTick(server: MinecraftServer) {
        if (!idleAnimationRunning || isSpinning || showingPreview) return
        
        Thread {
            try {
                Thread.sleep(800)
                if (idleAnimationRunning && !isSpinning && !showingPreview) {
                    server.execute { 
                        // Checked again on the server thread because a click can start a spin or
                        // preview between the sleep and the moment this task runs.
                        if (idleAnimationRunning && !isSpinning && !showingPreview) {
                            updateIdleDisplay()
                        }
                    }
                    scheduleIdleTick(server)
                }
            } catch (e: Exception) {}
        }.start()
    }
    
    /**
     * Repaints the frame with one fixed stack and shifts the idle strip one step. It writes only
     * border and spin-bar slots, so the buttons drawn by refreshMainDisplay stay in place.
     */
    private fun updateIdleDisplay() {
        if (showingPreview || isSpinning) return
        
        val cm = PokeCrates.crateManager ?: return
        val crate = cm.getCrate(crateId) ?: return
        
        val totalWeight = crate.prizes.sumOf { it.weight }
        
        BORDER_SLOTS.forEach { slotIndex ->
            if (slotIndex != SLOT_CLOSE) {
                val glass = class_1799(class_1802.field_8739)
                glass.method_57379(class_9334.field_49631, class_2561.method_43470(" "))
                inventory.method_5447(slotIndex, glass)
            }
        }
        
        // Advance and wrap: with 100 items, offset 99 becomes 0, so the scroll loops.
        idleOffset = (idleOffset + 1) % spinItems.size
        
        // Seven consecutive strip entries fill the bar; at idleOffset 98 the slots show items 98,
        // 99, 0, 1, 2, 3, 4 because of the modulo.
        SPIN_SLOTS.forEachIndexed { slotIndex, slot ->
            val itemIndex = (idleOffset + slotIndex) % spinItems.size
            if (itemIndex < spinItems.size) {
                val prize = spinItems[itemIndex]
                val displayStack = createPrizeDisplayItem(prize, totalWeight, false)
                inventory.method_5447(slot, displayStack)
            }
        }
        
        this.method_7623()
    }
    
    /**
     * Draws the main menu: it marks the preview off, blanks and then glass-fills all 54 slots, and
     * places the title, spin button, key info, preview button, odds summary, close button and
     * frame. If the crate is missing it returns right after clearing, leaving an empty grid.
     */
    private fun refreshMainDisplay() {
        showingPreview = false
        clearInventory()
        
        val cm = PokeCrates.crateManager ?: return
        val crate = cm.getCrate(crateId) ?: return
        
        val glass = createGlass()
        // Each slot gets its own method_7972 result rather than one shared stack.
        for (i in 0 until 54) inventory.method_5447(i, glass.method_7972())
        
        val title = class_1799(class_1802.field_8106)
        title.method_57379(class_9334.field_49631, class_2561.method_43470(CrateManager.formatColors(crate.crateName)))
        inventory.method_5447(4, title)
        
        // The button follows the local keyCount, so it switches to the no-keys variant on the
        // first redraw after a spin brings the count to 0.
        val spinItem = if (keyCount > 0) {
            class_1799(class_1802.field_8581).apply {
                method_57379(class_9334.field_49631, class_2561.method_43470("§a§lSPIN!"))
                method_57379(class_9334.field_49632, class_9290(listOf(
                    class_2561.method_43470(""),
                    class_2561.method_43470("§7Click to open the crate!"),
                    class_2561.method_43470("§7Cost: §e1 Key")
                )))
            }
        } else {
            class_1799(class_1802.field_8879).apply {
                method_57379(class_9334.field_49631, class_2561.method_43470("§c§lNO KEYS"))
                method_57379(class_9334.field_49632, class_9290(listOf(
                    class_2561.method_43470(""),
                    class_2561.method_43470("§cYou need a key to open this crate!")
                )))
            }
        }
        inventory.method_5447(SLOT_SPIN, spinItem)
        
        val keyInfo = class_1799(class_1802.field_8366)
        keyInfo.method_57379(class_9334.field_49631, class_2561.method_43470("§eYour Keys: §f$keyCount"))
        keyInfo.method_57379(class_9334.field_49632, class_9290(listOf(
            class_2561.method_43470(""),
            class_2561.method_43470("§7Crate: ${CrateManager.formatColors(crate.crateName)}")
        )))
        inventory.method_5447(SLOT_KEYS_INFO, keyInfo)
        
        val previewBtn = class_1799(class_1802.field_8529)
        previewBtn.method_57379(class_9334.field_49631, class_2561.method_43470("§b§lPREVIEW REWARDS"))
        previewBtn.method_57379(class_9334.field_49632, class_9290(listOf(
            class_2561.method_43470(""),
            class_2561.method_43470("§7Click to see all possible"),
            class_2561.method_43470("§7rewards and their odds!")
        )))
        inventory.method_5447(SLOT_PREVIEW, previewBtn)
        
        val summary = class_1799(class_1802.field_8407)
        summary.method_57379(class_9334.field_49631, class_2561.method_43470("§d§lREWARD ODDS"))
        // The lore is the crate's configured summary lines framed by blank lines and a prize
        // count.
        val summaryLore = buildRewardSummaryLore(crate)
        summary.method_57379(class_9334.field_49632, class_9290(summaryLore))
        inventory.method_5447(SLOT_SUMMARY, summary)
        
        val close = class_1799(class_1802.field_8077)
        close.method_57379(class_9334.field_49631, class_2561.method_43470("§c§lCLOSE"))
        inventory.method_5447(SLOT_CLOSE, close)
        
        // Overwrites the frame with the same stack the idle loop uses, so the first idle frame
        // visibly changes only the spin bar.
        BORDER_SLOTS.forEach { slot ->
            if (slot != SLOT_CLOSE) {
                val g = class_1799(class_1802.field_8739)
                g.method_57379(class_9334.field_49631, class_2561.method_43470(" "))
                inventory.method_5447(slot, g)
            }
        }
        
        this.method_7623()
    }
    
    /**
     * Draws one page of 28 prizes with their odds, puts arrows in corners 45 and 53 only when such
     * pages exist, and turns the close slot into BACK. Setting showingPreview first also stops the
     * idle loop at its next check.
     */
    private fun refreshPreviewDisplay() {
        showingPreview = true
        clearInventory()
        
        val cm = PokeCrates.crateManager ?: return
        val crate = cm.getCrate(crateId) ?: return
        val prizes = crate.prizes
        val totalWeight = prizes.sumOf { it.weight }
        
        val glass = createGlass()
        for (i in 0 until 54) inventory.method_5447(i, glass.method_7972())
        
        val title = class_1799(class_1802.field_8106)
        title.method_57379(class_9334.field_49631, class_2561.method_43470("§6§lReward Preview"))
        // Ceiling division: 30 prizes give 29 / 28 + 1 = 2 pages, and 0 prizes give 0 + 1 = 1
        // because integer division truncates toward zero.
        val totalPages = (prizes.size - 1) / PREVIEW_SLOTS.size + 1
        title.method_57379(class_9334.field_49632, class_9290(listOf(
            class_2561.method_43470(""),
            class_2561.method_43470("§7Total prizes: §f${prizes.size}"),
            class_2561.method_43470("§7Page: §f${previewPage + 1}/$totalPages")
        )))
        inventory.method_5447(4, title)
        
        // Page 1 starts at prize 28; slots past the end of the list keep their glass.
        val startIndex = previewPage * PREVIEW_SLOTS.size
        PREVIEW_SLOTS.forEachIndexed { index, slot ->
            val prizeIndex = startIndex + index
            if (prizeIndex < prizes.size) {
                val prize = prizes[prizeIndex]
                val item = createPrizeDisplayItem(prize, totalWeight, true)
                inventory.method_5447(slot, item)
            }
        }
        
        if (previewPage > 0) {
            val prev = class_1799(class_1802.field_8107)
            prev.method_57379(class_9334.field_49631, class_2561.method_43470("§e← Previous Page"))
            inventory.method_5447(45, prev)
        }
        // A next page exists while the prizes up to this page number fewer than the total. On page
        // 0 with 30 prizes, 28 < 30 shows the arrow; on page 1, 56 < 30 does not.
        if ((previewPage + 1) * PREVIEW_SLOTS.size < prizes.size) {
            val next = class_1799(class_1802.field_8107)
            next.method_57379(class_9334.field_49631, class_2561.method_43470("§e→ Next Page"))
            inventory.method_5447(53, next)
        }
        
        val back = class_1799(class_1802.field_8077)
        back.method_57379(class_9334.field_49631, class_2561.method_43470("§c§lBACK"))
        inventory.method_5447(SLOT_CLOSE, back)
        
        this.method_7623()
    }
    
    /**
     * Builds a display stack from the prize's configured material, amount, name and lore. With
     * showOdds, the lore also gets the chance computed as weight over total weight.
     */
    private fun createPrizeDisplayItem(
        prize: Prize,
        totalWeight: Double,
        showOdds: Boolean
    ): class_1799 {
        val displayItem = prize.displayItem
        val material = displayItem.material
        
        val stack = parseItemStack(material)
        // Amounts are clamped into 1..64, so 0 shows as 1 and 100 as 64.
        stack.method_7939(displayItem.amount.coerceIn(1, 64))
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(CrateManager.formatColors(displayItem.displayname)))
        
        val loreLines = displayItem.lore.map { class_2561.method_43470(CrateManager.formatColors(it)) }.toMutableList<class_2561>()
        
        if (showOdds) {
            val odds = (prize.weight / totalWeight) * 100
            // Precision grows as the chance shrinks: weight 5 of 200 prints "2.5", 1 of 400 prints
            // "0.25", and 1 of 200000 prints "0.0005".
            val oddsStr = when {
                odds < 0.01 -> "%.4f".format(odds)
                odds < 1.0 -> "%.2f".format(odds)
                else -> "%.1f".format(odds)
            }
            loreLines.add(class_2561.method_43470(""))
            loreLines.add(class_2561.method_43470("§7Chance: §e${oddsStr}%"))
        }
        
        // Lore is set only when there is at least one line, so a prize with no lore and no odds
        // keeps the stack's own lore.
        if (loreLines.isNotEmpty()) {
            stack.method_57379(class_9334.field_49632, class_9290(loreLines))
        }
        
        return stack
    }
    
    private fun buildRewardSummaryLore(crate: CrateConfig): List<class_2561> {
        val lore = mutableListOf<class_2561>()
        lore.add(class_2561.method_43470(""))
        crate.rewardSummary.forEach { line ->
            lore.add(class_2561.method_43470(CrateManager.formatColors(line)))
        }
        lore.add(class_2561.method_43470(""))
        lore.add(class_2561.method_43470("§8Total prizes: ${crate.prizes.size}"))
        return lore
    }
    
    /**
     * Resolves a material string in one of three ways: the pokemon_model prefix goes to
     * parsePokemonModel, a bracketed string uses only the id before "[", and anything else is
     * looked up whole. An id resolving to class_1802.field_8162, or any exception, yields a
     * class_1802.field_8407 stack.
     */
    private fun parseItemStack(material: String): class_1799 {
        return try {
            if (material.startsWith("cobblemon:pokemon_model")) {
                parsePokemonModel(material)
            } else if (material.contains("[") && material.contains("]")) {
                // Everything from "[" onward is dropped, so "minecraft:stone[foo]" is looked up as
                // "minecraft:stone" and the bracketed data never reaches the stack.
                val itemId = material.substringBefore("[")
                val itemType = class_7923.field_41178.method_10223(class_2960.method_60654(itemId))
                if (itemType == class_1802.field_8162) class_1799(class_1802.field_8407) else class_1799(itemType)
            } else {
                val itemType = class_7923.field_41178.method_10223(class_2960.method_60654(material))
                if (itemType == class_1802.field_8162) class_1799(class_1802.field_8407) else class_1799(itemType)
            }
        } catch (e: Exception) {
            PokeCrates.LOGGER.debug("Failed to parse item: $material - ${e.message}")
            class_1799(class_1802.field_8407)
        }
    }
    
    /**
     * Reads the species and aspects out of the material text and finds the species API by
     * reflection. It creates an instance through create with the int argument 1 and marks it shiny
     * when the "shiny" aspect is listed. It then tries the companion's from methods until one
     * returns a stack.
     */
    private fun parsePokemonModel(material: String): class_1799 {
        return try {
            // Matches species:"ns:name" with plain or backslash-escaped quotes and captures
            // ns:name; without a match a fixed default id is used.
            val speciesMatch = Regex("species:\\\\?\"([^\"\\\\]+)\\\\?\"").find(material)
            val speciesId = speciesMatch?.groupValues?.get(1) ?: "cobblemon:missingno"
            // Only the part after the colon goes to getByName, so "ns:bulbasaur" is looked up as
            // "bulbasaur".
            val speciesName = if (speciesId.contains(":")) speciesId.substringAfter(":") else speciesId
            
            val aspectsMatch = Regex("aspects:\\[([^\\]]*)\\]").find(material)
            val aspectsRaw = aspectsMatch?.groupValues?.get(1) ?: ""
            // A list such as ["shiny", "male"] or [\"shiny\"] becomes the bare names after quotes
            // are stripped and blanks dropped; a missing list yields no aspects.
            val aspects = aspectsRaw.split(",")
                .map { it.trim().replace("\\\"", "").replace("\"", "") }
                .filter { it.isNotEmpty() }
            
            val isShiny = aspects.contains("shiny")
            
            val pokemonSpeciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies")
            // Uses the Kotlin object instance when the class is an object, and otherwise the
            // static INSTANCE field.
            val pokemonSpeciesInstance = pokemonSpeciesClass.kotlin.objectInstance 
                ?: pokemonSpeciesClass.getField("INSTANCE").get(null)
            
            val getByNameMethod = pokemonSpeciesClass.getMethod("getByName", String::class.java)
            val species = getByNameMethod.invoke(pokemonSpeciesInstance, speciesName)
            
            // An unknown species name goes straight to the fallback stack.
            if (species == null) return createFallbackItem(speciesId)
            
            val speciesClass = species.javaClass
            val createMethod = speciesClass.getMethod("create", Int::class.javaPrimitiveType)
            val pokemon = createMethod.invoke(species, 1)
            
            if (isShiny) {
                val setShinyMethod = pokemon.javaClass.getMethod("setShiny", Boolean::class.javaPrimitiveType)
                setShinyMethod.invoke(pokemon, true)
            }
            
            val pokemonItemClass = Class.forName("com.cobblemon.mod.common.item.PokemonItem")
            val companionField = pokemonItemClass.getField("Companion")
            val companion = companionField.get(null)
            
            val pokemonClass = pokemon.javaClass
            
            // Every overload named from is a candidate, tried in the order reflection returns
            // them.
            val fromMethods = companion.javaClass.methods.filter { it.name == "from" }
            
            for (method in fromMethods) {
                // An overload qualifies when its first parameter accepts the created instance. If
                // one throws, for example because its second parameter is not an int, control
                // jumps to the catch branch instead of trying the next overload.
                if (method.parameterCount >= 1 && method.parameterTypes[0].isAssignableFrom(pokemonClass)) {
                    // Remaining parameters beyond the pokemon and count are passed as null
                    val args = arrayOfNulls<Any?>(method.parameterCount)
                    args[0] = pokemon
                    if (method.parameterCount > 1) {
                        args[1] = 1
                    }
                    val result = method.invoke(companion, *args)
                    if (result is class_1799) return result
                }
            }
            
            // Reached when no qualifying overload returned a stack.
            createFallbackItem(speciesId)
        } catch (e: Exception) {
            PokeCrates.LOGGER.debug("Pokemon model parsing failed: ${e.message}")
            e.printStackTrace()
            createFallbackItem(material)
        }
    }
    
    /**
     * Returns a pokemon_egg stack when that id resolves, else a class_1802.field_8575 stack; the
     * argument has no effect on the result.
     */
    private fun createFallbackItem(speciesId: String): class_1799 {
        val eggItem = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "pokemon_egg"))
        return if (eggItem != class_1802.field_8162) class_1799(eggItem) else class_1799(class_1802.field_8575)
    }
    
    /**
     * Starts a spin only when no spin is running, keys remain, and the player, database, manager
     * and crate all exist. The idle loop is switched off before the key removal is attempted, so
     * it also stops when the removal fails.
     */
    private fun startSpin() {
        if (isSpinning) return
        if (keyCount <= 0) return
        
        val player = serverPlayer ?: return
        val db = PokeCrates.database ?: return
        val cm = PokeCrates.crateManager ?: return
        val crate = cm.getCrate(crateId) ?: return
        
        idleAnimationRunning = false
        
        val uuid = player.method_5667()
        
        // Try to remove a key
        if (db.removeKeys(uuid, crateId, 1)) {
            // keyCount drops only after removeKeys reports success. If removal fails, nothing in
            // this block runs and no spin starts.
            keyCount--
            keyConsumed = true
            isSpinning = true
            
            // Registers the player as opening and marks this crate position in use; finishSpin and
            // method_7595 undo both.
            cm.playersOpening.add(uuid)
            cm.markCrateInUse(worldId, pos, uuid)
            
            // The reward is drawn before the strip is built, so this draw alone decides what the
            // player gets.
            selectedPrize = cm.selectPrize(crate)
            
            // Build spin items
            spinItems.clear()
            repeat(60) {
                val prize = cm.selectPrize(crate) ?: crate.prizes.first()
                spinItems.add(prize)
            }
            
            // Put the selected prize at the target position
            val targetPosition = TOTAL_SPIN_TICKS + CENTER_SLOT_INDEX  // Will be at center after spin
            // targetPosition is 45 + 3 = 48, inside the 60-item strip. After 45 shifts the center
            // slot shows spinItems[48], the selected prize. A null draw leaves the strip as drawn,
            // and nothing is awarded.
            if (selectedPrize != null && targetPosition < spinItems.size) {
                spinItems[targetPosition] = selectedPrize!!
            }
            
            currentOffset = 0
            spinTicks = 0
            
            playSound(crate.openSound)
            animateSpin()
        }
    }
    
    /**
     * Resolves the server and crate once, then hands them to the frame loop.
     */
    private fun animateSpin() {
        val player = serverPlayer ?: return
        val cm = PokeCrates.crateManager ?: return
        val crate = cm.getCrate(crateId) ?: return
        
        scheduleSpinTick(player.field_13995, crate)
    }
    
    /**
     * Runs one frame per call on the server thread: it advances the counter and offset, redraws
     * and plays the moving sound. It then finishes at frame 45, or waits a growing delay on a
     * background thread and re-enters through server.execute.
     */
    private fun scheduleSpinTick(server: MinecraftServer, crate: CrateConfig) {
        if (!isSpinning) return
        
        spinTicks++
        currentOffset++
        updateSpinDisplay()
        playSound(crate.movingItemSound)
        
        // CSGO-style slowdown
        val progress = spinTicks.toFloat() / TOTAL_SPIN_TICKS
        val baseDelay = crate.animationInterval
        
        // Over 45 frames the multiplier is 1 for frames 1–17, 2 for 18–26, 3 for 27–33, 5 for
        // 34–38, 8 for 39–42 and 12 for 43–44. With a 60 ms base, the last waits are 720 ms.
        val slowdown = when {
            progress < 0.4f -> 1L
            progress < 0.6f -> 2L
            progress < 0.75f -> 3L
            progress < 0.85f -> 5L
            progress < 0.95f -> 8L
            else -> 12L
        }
        
        val delayMs = baseDelay * slowdown
        
        // The final frame is drawn before this check, so the selected prize is already in the
        // center when finishSpin runs.
        if (spinTicks >= TOTAL_SPIN_TICKS) {
            finishSpin(crate)
            return
        }
        
        Thread {
            try {
                // Delays under 50 ms are raised to 50, so a base of 10 ms with multiplier 1 still
                // waits 50 ms.
                Thread.sleep(delayMs.coerceAtLeast(50))
                if (isSpinning) {
                    // isSpinning is checked before posting and again on the server thread, so a
                    // close during the wait stops the loop.
                    server.execute { if (isSpinning) scheduleSpinTick(server, crate) }
                }
            } catch (e: Exception) {}
        }.start()
    }
    
    /**
     * Each frame moves the frame colours one step, blanks the spin bar, then draws seven strip
     * entries starting at currentOffset; entries past the strip's end stay glass.
     */
    private fun updateSpinDisplay() {
        val cm = PokeCrates.crateManager ?: return
        val crate = cm.getCrate(crateId) ?: return
        val totalWeight = crate.prizes.sumOf { it.weight }
        
        borderColorIndex = (borderColorIndex + 1) % borderColors.size
        updateAnimatedBorder()
        
        // Clear spin slots
        val glass = createGlass()
        SPIN_SLOTS.forEach { inventory.method_5447(it, glass.method_7972()) }
        
        // Fill spin slots with prizes
        SPIN_SLOTS.forEachIndexed { index, slot ->
            val itemIndex = currentOffset + index
            if (itemIndex < spinItems.size) {
                val prize = spinItems[itemIndex]
                val displayStack = createPrizeDisplayItem(prize, totalWeight, false)
                inventory.method_5447(slot, displayStack)
            }
        }
        
        this.method_7623()
    }
    
    private fun updateAnimatedBorder() {
        BORDER_SLOTS.forEachIndexed { index, slot ->
            if (slot != SLOT_CLOSE) {
                // Neighbouring frame slots get consecutive colours, and the pattern shifts one
                // step per frame. With borderColorIndex 2, the first frame slot gets colour 2 and
                // the tenth gets (2 + 9) % 8 = 3.
                val colorIndex = (borderColorIndex + index) % borderColors.size
                val glass = class_1799(borderColors[colorIndex])
                glass.method_57379(class_9334.field_49631, class_2561.method_43470(" "))
                inventory.method_5447(slot, glass)
            }
        }
    }
    
    /**
     * Clears both spin flags first so a later close cannot award again. It then releases the
     * player and crate and awards the selected prize with its sound. After two seconds it returns
     * to the main menu and the idle scroll.
     */
    private fun finishSpin(crate: CrateConfig) {
        isSpinning = false
        keyConsumed = false
        
        val player = serverPlayer ?: return
        val cm = PokeCrates.crateManager ?: return
        
        cm.playersOpening.remove(player.method_5667())
        cm.releaseCrate(worldId, pos)
        
        val prize = selectedPrize
        if (prize != null) {
            cm.awardPrize(player, crate, prize)
            playSound(crate.rewardSound)
        }
        
        // Return to idle after delay
        Thread {
            try {
                Thread.sleep(2000)
                player.field_13995.execute {
                    // The redraw runs only if no new spin has started and the player's field_7512
                    // still refers to this handler; otherwise the return to idle is skipped.
                    if (!isSpinning && player.field_7512 === this) {
                        refreshMainDisplay()
                        startIdleAnimation()
                    }
                }
            } catch (e: Exception) {}
        }.start()
    }
    
    /**
     * Looks the id up in the sound registry and plays it at the player's position with both float
     * arguments at 1.0. An unknown id or any exception plays nothing.
     */
    private fun playSound(soundId: String) {
        val player = serverPlayer ?: return
        try {
            val sound = class_7923.field_41172.method_10223(class_2960.method_60654(soundId)) ?: return
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), sound, class_3419.field_15250, 1.0f, 1.0f)
        } catch (e: Exception) {}
    }
    
    /**
     * Handles clicks itself without calling the superclass method. It ignores non-server players,
     * indices outside 0–53 (the player's own inventory) and every click during a spin.
     */
    override fun method_7593(slotIndex: Int, button: Int, actionType: class_1713, player: class_1657) {
        if (player !is class_3222) return
        if (slotIndex < 0 || slotIndex >= 54) return
        if (isSpinning) return
        
        if (showingPreview) {
            when (slotIndex) {
                // In preview mode slot 49 is BACK: it resets the page and restores the main menu
                // and the idle scroll.
                SLOT_CLOSE -> {
                    previewPage = 0
                    refreshMainDisplay()
                    startIdleAnimation()
                }
                45 -> { if (previewPage > 0) { previewPage--; refreshPreviewDisplay() } }
                53 -> {
                    val crate = PokeCrates.crateManager?.getCrate(crateId)
                    // Repeats the next-page test from refreshPreviewDisplay, so a click on an
                    // empty corner slot does nothing.
                    if (crate != null && (previewPage + 1) * PREVIEW_SLOTS.size < crate.prizes.size) {
                        previewPage++
                        refreshPreviewDisplay()
                    }
                }
            }
        } else {
            when (slotIndex) {
                SLOT_PREVIEW -> {
                    // The idle thread already in flight also sees showingPreview at its next check
                    // and stops.
                    idleAnimationRunning = false
                    previewPage = 0
                    refreshPreviewDisplay()
                }
                SLOT_SPIN -> {
                    // With no keys the spin is not attempted, and a refusal sound plays instead.
                    if (keyCount > 0) {
                        startSpin()
                    } else {
                        playSound("minecraft:entity.villager.no")
                    }
                }
                SLOT_CLOSE -> player.method_7346()
            }
        }
    }
    
    /**
     * Stops idle and, if the spin is still running with a key already spent, awards the selected
     * prize and tells the player. When the manager and crate resolve, it also releases the player
     * and crate and resets the spin flags, which ends the frame loop at its next check.
     */
    override fun method_7595(player: class_1657) {
        super.method_7595(player)
        idleAnimationRunning = false
        
        if (player is class_3222) {
            val cm = PokeCrates.crateManager ?: return
            val crate = cm.getCrate(crateId) ?: return
            
            // If closed mid-spin, still award the prize (don't lose their key!)
            if (isSpinning && keyConsumed) {
                val prize = selectedPrize
                if (prize != null) {
                    cm.awardPrize(player, crate, prize)
                    player.method_7353(class_2561.method_43470("§e[PokéCrates] §7Animation cancelled - prize awarded!"), false)
                }
            }
            
            cm.playersOpening.remove(player.method_5667())
            cm.releaseCrate(worldId, pos)
            isSpinning = false
            keyConsumed = false
        }
    }
    
    /**
     * Sets all 54 crate slots to the empty stack before a redraw.
     */
    private fun clearInventory() {
        for (i in 0 until 54) inventory.method_5447(i, class_1799.field_8037)
    }
    
    /**
     * Filler stack with a blank name, used as the background of every slot.
     */
    private fun createGlass(): class_1799 {
        val glass = class_1799(class_1802.field_8871)
        glass.method_57379(class_9334.field_49631, class_2561.method_43470(" "))
        return glass
    }
    
    /**
     * Returns the empty stack for every slot index, so this override moves nothing.
     */
    override fun method_7601(player: class_1657, slot: Int): class_1799 = class_1799.field_8037
    /**
     * Returns true for every player.
     */
    override fun method_7597(player: class_1657): Boolean = true
}
