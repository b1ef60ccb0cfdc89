/*
 * Builds the /crate command tree with Brigadier and sends each subcommand to a private handler
 * that reads its arguments, fetches PokeCrates.crateManager and PokeCrates.database, and replies
 * to the command source. Each handler returns 0 early when a value it needs from PokeCrates is
 * null, so those commands do nothing until that setup exists. Key balances and crate placements
 * are written through the database. Crate ids, display names, prize lists and message templates
 * come from the crate manager, and templates get their placeholders filled here before passing
 * through formatMsg.
 */
package com.belnofen.pokecrates.commands

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import com.belnofen.pokecrates.PokeCrates
import com.belnofen.pokecrates.crate.CrateManager
import java.util.concurrent.CompletableFuture
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_3965

/**
 * Holds no state of its own; every handler reads PokeCrates.crateManager and PokeCrates.database
 * at run time, so a later setup or reload is seen by the next command.
 */
object CrateCommands {

    /**
     * Registers one literal "crate" root with seven subcommands. give, take, set, remove, reload
     * and the player form of keys carry requires with method_9259(2), which Brigadier uses to
     * refuse those nodes for sources that fail the check; plain keys and list have no such check.
     * For give and take, the form without amount runs with 1, and the amount argument has a
     * minimum of 1, so handlers never see zero or a negative count.
     */
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(
            class_2170.method_9247("crate")

                .then(
                    class_2170.method_9247("give")
                        .requires { it.method_9259(2) }
                        .then(
                            class_2170.method_9244("crate", StringArgumentType.word())
                                .suggests(::suggestCrates)
                                .then(
                                    class_2170.method_9244("player", class_2186.method_9305())
                                        .executes { giveKey(it, 1) }
                                        .then(
                                            class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                                .executes { giveKey(it, IntegerArgumentType.getInteger(it, "amount")) }
                                        )
                                )
                        )
                )

                .then(
                    class_2170.method_9247("take")
                        .requires { it.method_9259(2) }
                        .then(
                            class_2170.method_9244("crate", StringArgumentType.word())
                                .suggests(::suggestCrates)
                                .then(
                                    class_2170.method_9244("player", class_2186.method_9305())
                                        .executes { takeKey(it, 1) }
                                        .then(
                                            class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                                .executes { takeKey(it, IntegerArgumentType.getInteger(it, "amount")) }
                                        )
                                )
                        )
                )

                .then(
                    class_2170.method_9247("keys")
                        .executes { showOwnKeys(it) }
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .requires { it.method_9259(2) }
                                .executes { showPlayerKeys(it) }
                        )
                )

                .then(
                    class_2170.method_9247("set")
                        .requires { it.method_9259(2) }
                        .then(
                            class_2170.method_9244("crate", StringArgumentType.word())
                                .suggests(::suggestCrates)
                                .executes { setCrate(it) }
                        )
                )

                .then(
                    class_2170.method_9247("remove")
                        .requires { it.method_9259(2) }
                        .executes { removeCrate(it) }
                )

                .then(
                    class_2170.method_9247("reload")
                        .requires { it.method_9259(2) }
                        .executes { reloadCrates(it) }
                )

                .then(
                    class_2170.method_9247("list")
                        .executes { listCrates(it) }
                )
        )
    }

    /**
     * Offers loaded crate ids that start with the typed text, which is lowercased before
     * comparison; typing "Ra" with ids rare and common suggests only rare. With no crate manager
     * it completes with no suggestions.
     */
    private fun suggestCrates(context: CommandContext<class_2168>, builder: SuggestionsBuilder): CompletableFuture<Suggestions> {
        val crateManager = PokeCrates.crateManager ?: return builder.buildFuture()
        for (id in crateManager.getCrateIds()) {
            if (id.startsWith(builder.remaining.lowercase())) {
                builder.suggest(id)
            }
        }
        return builder.buildFuture()
    }

    /**
     * Looks up the crate before touching the database, so this handler never adds keys for an id
     * that is not loaded; an unknown id is reported through the crateNotFound template with the
     * typed id put in %crate%. The return value is the Brigadier result count: 1 on success, 0 on
     * any failure.
     */
    private fun giveKey(ctx: CommandContext<class_2168>, amount: Int): Int {
        val crateId = StringArgumentType.getString(ctx, "crate")
        val target = class_2186.method_9315(ctx, "player")

        val crateManager = PokeCrates.crateManager ?: return 0
        val database = PokeCrates.database ?: return 0

        val crate = crateManager.getCrate(crateId)
        if (crate == null) {
            ctx.source.method_9213(class_2561.method_43470(formatMsg(crateManager.globalConfig.messages.crateNotFound, crateId)))
            return 0
        }

        database.addKeys(target.method_5667(), crateId, amount)

        // With amount 3 and a crate named Rare, %amount% becomes 3 and %crate% becomes Rare;
        // formatMsg then finds no %crate% left to blank out.
        val msg = crateManager.globalConfig.messages.gaveKey
            .replace("%amount%", amount.toString())
            .replace("%crate%", crate.crateName)
            .replace("%player%", target.method_5477().string)

        // The message goes as a supplier with true as the second argument, the form every
        // state-changing success here uses; read-only listings pass false.
        ctx.source.method_9226({ class_2561.method_43470(formatMsg(msg)) }, true)
        return 1
    }

    /**
     * Works like giveKey but calls removeKeys, whose Boolean result decides the outcome; false is
     * reported with a fixed message rather than a config template and returns 0.
     */
    private fun takeKey(ctx: CommandContext<class_2168>, amount: Int): Int {
        val crateId = StringArgumentType.getString(ctx, "crate")
        val target = class_2186.method_9315(ctx, "player")

        val crateManager = PokeCrates.crateManager ?: return 0
        val database = PokeCrates.database ?: return 0

        val crate = crateManager.getCrate(crateId)
        if (crate == null) {
            ctx.source.method_9213(class_2561.method_43470(formatMsg(crateManager.globalConfig.messages.crateNotFound, crateId)))
            return 0
        }

        val success = database.removeKeys(target.method_5667(), crateId, amount)
        if (!success) {
            ctx.source.method_9213(class_2561.method_43470("§cPlayer doesn't have enough keys!"))
            return 0
        }

        val msg = crateManager.globalConfig.messages.tookKey
            .replace("%amount%", amount.toString())
            .replace("%crate%", crate.crateName)
            .replace("%player%", target.method_5477().string)

        ctx.source.method_9226({ class_2561.method_43470(formatMsg(msg)) }, true)
        return 1
    }

    /**
     * Lists the caller's own keys. When method_44023 yields null the command returns 0 without any
     * message. Each stored id is shown by its crate name, falling back to the raw id when getCrate
     * returns null, so balances for crates no longer loaded still appear.
     */
    private fun showOwnKeys(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023() ?: return 0
        val database = PokeCrates.database ?: return 0
        val crateManager = PokeCrates.crateManager ?: return 0

        val keys = database.getAllKeys(player.method_5667())
        if (keys.isEmpty()) {
            player.method_7353(class_2561.method_43470("§eYou don't have any crate keys."), false)
        } else {
            player.method_7353(class_2561.method_43470("§6§lYour Crate Keys:"), false)
            for ((cid, amount) in keys) {
                val name = crateManager.getCrate(cid)?.crateName ?: cid
                player.method_7353(class_2561.method_43470("§7- ${formatMsg(name)}§7: §f$amount"), false)
            }
        }
        return 1
    }

    /**
     * Same listing for the player named in the argument, but sent back to the command source
     * rather than to the target, and it does not need the source to be a player.
     */
    private fun showPlayerKeys(ctx: CommandContext<class_2168>): Int {
        val target = class_2186.method_9315(ctx, "player")
        val database = PokeCrates.database ?: return 0
        val crateManager = PokeCrates.crateManager ?: return 0

        val keys = database.getAllKeys(target.method_5667())
        if (keys.isEmpty()) {
            ctx.source.method_9226({ class_2561.method_43470("§e${target.method_5477().string} doesn't have any crate keys.") }, false)
        } else {
            ctx.source.method_9226({ class_2561.method_43470("§6§l${target.method_5477().string}'s Crate Keys:") }, false)
            for ((cid, amount) in keys) {
                val name = crateManager.getCrate(cid)?.crateName ?: cid
                ctx.source.method_9226({ class_2561.method_43470("§7- ${formatMsg(name)}§7: §f$amount") }, false)
            }
        }
        return 1
    }

    /**
     * Binds the block the player is looking at to a crate id. The crate id is checked before the
     * ray trace, so an unknown crate is reported even when no block is targeted. The location is
     * stored from the string form of the player's world id together with the block position.
     */
    private fun setCrate(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("§cThis command must be run by a player!"))
            return 0
        }

        val crateId = StringArgumentType.getString(ctx, "crate")
        val crateManager = PokeCrates.crateManager ?: return 0
        val database = PokeCrates.database ?: return 0

        val crate = crateManager.getCrate(crateId)
        if (crate == null) {
            ctx.source.method_9213(class_2561.method_43470(formatMsg(crateManager.globalConfig.messages.crateNotFound, crateId)))
            return 0
        }

        // Block the player is looking at, up to 5 blocks away
        val hitResult = player.method_5745(5.0, 0.0f, false)
        // Any result type other than field_1332 is refused here; the cast to class_3965 below
        // depends on this check having passed.
        if (hitResult.method_17783() != class_239.class_240.field_1332) {
            ctx.source.method_9213(class_2561.method_43470(formatMsg(crateManager.globalConfig.messages.mustLookAtBlock)))
            return 0
        }

        val blockHit = hitResult as class_3965
        val pos = blockHit.method_17777()
        val worldId = player.method_37908().method_27983().method_29177().toString()

        database.setCrateLocation(worldId, pos, crateId)

        val msg = crateManager.globalConfig.messages.crateSet
            .replace("%crate%", crate.crateName)

        ctx.source.method_9226({ class_2561.method_43470(formatMsg(msg)) }, true)
        return 1
    }

    /**
     * Takes no crate argument: whatever binding exists at the targeted world and position is
     * removed. The Boolean from the database picks the crateUnset or noCrateHere template and also
     * the return value, so looking at an unbound block counts as a failure.
     */
    private fun removeCrate(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("§cThis command must be run by a player!"))
            return 0
        }

        val crateManager = PokeCrates.crateManager ?: return 0
        val database = PokeCrates.database ?: return 0

        // Block the player is looking at, up to 5 blocks away
        val hitResult = player.method_5745(5.0, 0.0f, false)
        if (hitResult.method_17783() != class_239.class_240.field_1332) {
            ctx.source.method_9213(class_2561.method_43470(formatMsg(crateManager.globalConfig.messages.mustLookAtBlock)))
            return 0
        }

        val blockHit = hitResult as class_3965
        val pos = blockHit.method_17777()
        val worldId = player.method_37908().method_27983().method_29177().toString()

        val removed = database.removeCrateLocation(worldId, pos)
        if (removed) {
            ctx.source.method_9226({ class_2561.method_43470(formatMsg(crateManager.globalConfig.messages.crateUnset)) }, true)
        } else {
            ctx.source.method_9213(class_2561.method_43470(formatMsg(crateManager.globalConfig.messages.noCrateHere)))
        }
        return if (removed) 1 else 0
    }

    /**
     * Calls loadAll before reading globalConfig, so the confirmation uses message text from the
     * freshly loaded config. This handler itself makes no database call.
     */
    private fun reloadCrates(ctx: CommandContext<class_2168>): Int {
        val crateManager = PokeCrates.crateManager ?: return 0
        crateManager.loadAll()
        ctx.source.method_9226({ class_2561.method_43470(formatMsg(crateManager.globalConfig.messages.cratesReloaded)) }, true)
        return 1
    }

    /**
     * Shows each loaded id with its display name and prize count; a crate with 5 prizes prints as
     * its formatted name followed by (5 prizes). If getCrate returns null for an id, the line
     * falls back to the id and 0 prizes.
     */
    private fun listCrates(ctx: CommandContext<class_2168>): Int {
        val crateManager = PokeCrates.crateManager ?: return 0
        val crates = crateManager.getCrateIds()
        if (crates.isEmpty()) {
            ctx.source.method_9226({ class_2561.method_43470("§eNo crates loaded.") }, false)
        } else {
            ctx.source.method_9226({ class_2561.method_43470("§6§lLoaded Crates:") }, false)
            for (id in crates) {
                val crate = crateManager.getCrate(id)
                val name = crate?.crateName ?: id
                val prizeCount = crate?.prizes?.size ?: 0
                ctx.source.method_9226({ class_2561.method_43470("§7- ${formatMsg(name)} §8(${prizeCount} prizes)") }, false)
            }
        }
        return 1
    }

    /**
     * Replaces %crate% with crateId, then hands the text to CrateManager.formatColors. With the
     * default empty crateId, any %crate% still in the text is removed, so callers that want the
     * crate name must fill it in first, as the give, take and set handlers do.
     */
    private fun formatMsg(text: String, crateId: String = ""): String {
        return CrateManager.formatColors(
            text.replace("%crate%", crateId)
        )
    }
}
