/*
 * Holds one weighted crate reward: its commands, display item, and the flags and texts for the
 * player and global messages.
 */
package com.belnofen.pokecrates.config

data class Prize(
    val type: String = "command",
    val weight: Double = 1.0,
    val command: String = "",
    val commands: List<String>? = null,
    val displayItem: DisplayItem = DisplayItem(),
    
    // Messaging
    val messageGlobal: Boolean = false,
    val messagePlayer: Boolean = true,
    val messageCustom: Boolean = false,
    
    // Broadcast messages
    val broadcastGlobal: String = "",
    val broadcastPlayer: String = ""
) {
    fun getAllCommands(): List<String> {
        // A non-null commands list wins even when it is empty; command is used only when commands
        // is null.
        return commands ?: if (command.isNotEmpty()) listOf(command) else emptyList()
    }
}
