// Stand-in for Minecraft 1.21.1 Text (class_2561): plain literal text; colour codes stay in the string.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }
}
