// Stand-in for Brigadier's Message (Mojang's command library): text that can be shown to a user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
