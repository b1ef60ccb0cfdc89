/*
 * Keeps per-player virtual key counts and crate block positions in an SQLite file. The connection
 * is opened and both tables are created once, at construction. Every query uses the one shared
 * connection. When that connection is null, each call skips its statement and returns its empty
 * default. Crate ids are lowercased on every write and on key lookup, so ids that differ only in
 * case share one row. Key changes are read-then-write pairs built on getKeys and setKeys, and
 * close is meant as the last call.
 */
package com.belnofen.pokecrates.database

import com.belnofen.pokecrates.PokeCrates
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.server.MinecraftServer

class DatabaseManager(server: MinecraftServer) {

    /**
     * Resolved against the Path returned by method_3831, so the database sits under
     * config/pokecrates in that directory.
     */
    private val dbFile: File = server.method_3831().resolve("config/pokecrates/pokecrates.db").toFile()
    private var connection: Connection? = null

    init {
        // The parent directories must exist before SQLite can create the file in connect.
        dbFile.parentFile.mkdirs()
        connect()
        createTables()
    }

    private fun connect() {
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:${dbFile.absolutePath}")
            PokeCrates.LOGGER.info("Connected to PokéCrates database")
        } catch (e: Exception) {
            PokeCrates.LOGGER.error("Failed to connect to database", e)
            // Rethrown after logging, so construction fails outright.
            throw e
        }
    }

    private fun createTables() {
        // IF NOT EXISTS lets this run on every start without touching existing rows. The composite
        // keys allow one amount per player and crate, and one crate per block position in each
        // world.
        connection?.createStatement()?.use { stmt ->
            stmt.executeUpdate("""
                CREATE TABLE IF NOT EXISTS virtual_keys (
                    uuid TEXT NOT NULL,
                    crate_id TEXT NOT NULL,
                    amount INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (uuid, crate_id)
                )
            """.trimIndent())

            stmt.executeUpdate("""
                CREATE TABLE IF NOT EXISTS crate_locations (
                    world TEXT NOT NULL,
                    x INTEGER NOT NULL,
                    y INTEGER NOT NULL,
                    z INTEGER NOT NULL,
                    crate_id TEXT NOT NULL,
                    PRIMARY KEY (world, x, y, z)
                )
            """.trimIndent())
        }
    }

    // === Virtual Keys ===

    fun getKeys(uuid: UUID, crateId: String): Int {
        val sql = "SELECT amount FROM virtual_keys WHERE uuid = ? AND crate_id = ?"
        // A missing row and a null connection both give 0.
        connection?.prepareStatement(sql)?.use { stmt ->
            stmt.setString(1, uuid.toString())
            stmt.setString(2, crateId.lowercase())
            val rs = stmt.executeQuery()
            if (rs.next()) return rs.getInt("amount")
        }
        return 0
    }

    fun setKeys(uuid: UUID, crateId: String, amount: Int) {
        // The upsert inserts a new row or overwrites the amount. Its ON CONFLICT clause has its
        // own placeholder, so amount is bound twice, as parameters 3 and 4.
        val sql = """
            INSERT INTO virtual_keys (uuid, crate_id, amount) VALUES (?, ?, ?)
            ON CONFLICT(uuid, crate_id) DO UPDATE SET amount = ?
        """.trimIndent()
        connection?.prepareStatement(sql)?.use { stmt ->
            stmt.setString(1, uuid.toString())
            stmt.setString(2, crateId.lowercase())
            stmt.setInt(3, amount)
            stmt.setInt(4, amount)
            stmt.executeUpdate()
        }
    }

    fun addKeys(uuid: UUID, crateId: String, amount: Int): Int {
        val current = getKeys(uuid, crateId)
        // Example: 3 stored keys plus an amount of 2 stores and returns 5.
        val newAmount = current + amount
        setKeys(uuid, crateId, newAmount)
        return newAmount
    }

    fun removeKeys(uuid: UUID, crateId: String, amount: Int): Boolean {
        val current = getKeys(uuid, crateId)
        // Example: with 2 stored, removing 3 returns false and leaves 2; with 5 stored, it stores
        // 2 and returns true.
        if (current < amount) return false
        setKeys(uuid, crateId, current - amount)
        return true
    }

    fun getAllKeys(uuid: UUID): Map<String, Int> {
        val keys = mutableMapOf<String, Int>()
        // Rows whose amount has dropped to 0 are left out, and ids come back in their stored
        // lowercase form.
        val sql = "SELECT crate_id, amount FROM virtual_keys WHERE uuid = ? AND amount > 0"
        connection?.prepareStatement(sql)?.use { stmt ->
            stmt.setString(1, uuid.toString())
            val rs = stmt.executeQuery()
            while (rs.next()) {
                keys[rs.getString("crate_id")] = rs.getInt("amount")
            }
        }
        return keys
    }

    // === Crate Locations ===

    fun setCrateLocation(world: String, pos: class_2338, crateId: String) {
        // Uses the same upsert pattern as setKeys, so a new id at an occupied position replaces
        // the old one.
        val sql = """
            INSERT INTO crate_locations (world, x, y, z, crate_id) VALUES (?, ?, ?, ?, ?)
            ON CONFLICT(world, x, y, z) DO UPDATE SET crate_id = ?
        """.trimIndent()
        connection?.prepareStatement(sql)?.use { stmt ->
            stmt.setString(1, world)
            stmt.setInt(2, pos.method_10263())
            stmt.setInt(3, pos.method_10264())
            stmt.setInt(4, pos.method_10260())
            stmt.setString(5, crateId.lowercase())
            stmt.setString(6, crateId.lowercase())
            stmt.executeUpdate()
        }
    }

    fun removeCrateLocation(world: String, pos: class_2338): Boolean {
        val sql = "DELETE FROM crate_locations WHERE world = ? AND x = ? AND y = ? AND z = ?"
        connection?.prepareStatement(sql)?.use { stmt ->
            stmt.setString(1, world)
            stmt.setInt(2, pos.method_10263())
            stmt.setInt(3, pos.method_10264())
            stmt.setInt(4, pos.method_10260())
            // True only when a row matching exactly that world and those coordinates was deleted.
            return stmt.executeUpdate() > 0
        }
        return false
    }

    fun getCrateAt(world: String, pos: class_2338): String? {
        val sql = "SELECT crate_id FROM crate_locations WHERE world = ? AND x = ? AND y = ? AND z = ?"
        connection?.prepareStatement(sql)?.use { stmt ->
            stmt.setString(1, world)
            stmt.setInt(2, pos.method_10263())
            stmt.setInt(3, pos.method_10264())
            stmt.setInt(4, pos.method_10260())
            val rs = stmt.executeQuery()
            if (rs.next()) return rs.getString("crate_id")
        }
        return null
    }

    fun getAllCrateLocations(): List<CrateLocation> {
        val locations = mutableListOf<CrateLocation>()
        val sql = "SELECT world, x, y, z, crate_id FROM crate_locations"
        connection?.createStatement()?.use { stmt ->
            val rs = stmt.executeQuery(sql)
            while (rs.next()) {
                val world = rs.getString("world")
                // Rebuilds the position from the three integer columns that setCrateLocation
                // writes.
                val pos = class_2338(rs.getInt("x"), rs.getInt("y"), rs.getInt("z"))
                val crateId = rs.getString("crate_id")
                locations.add(CrateLocation(world, pos, crateId))
            }
        }
        return locations
    }

    fun close() {
        try {
            // Errors on close are only logged, so shutdown carries on.
            connection?.close()
            PokeCrates.LOGGER.info("Closed PokéCrates database connection")
        } catch (e: Exception) {
            PokeCrates.LOGGER.error("Failed to close database", e)
        }
    }
}
