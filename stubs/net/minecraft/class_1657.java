// Stand-in for Minecraft 1.21.1 PlayerEntity (class_1657).
package net.minecraft;

public abstract class class_1657 extends class_1297 {
    public class_1703 field_7512;

    protected class_1657(class_1937 world, String name) {
        super(world, name);
    }
}
