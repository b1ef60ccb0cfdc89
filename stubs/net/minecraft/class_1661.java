// Stand-in for Minecraft 1.21.1 PlayerInventory (class_1661): 36 main slots, armour and offhand.
package net.minecraft;

public class class_1661 extends class_1277 {
    public class_1661(class_1657 player) {
        super(41);
    }
}
