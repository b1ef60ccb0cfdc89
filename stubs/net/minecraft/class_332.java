// Stand-in for Minecraft 1.21.1 DrawContext (class_332): no renderer; each draw call is printed.
package net.minecraft;

import net.minecraft.server.Main;

public class class_332 {
    private final String prefix;

    public class_332(String prefix) {
        this.prefix = prefix;
    }

    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        // Prints instead of drawing.
        Main.print(prefix + " drawTexture " + texture + " " + x + " " + y + " " + u + " " + v + " " + width + " " + height);
    }
}
