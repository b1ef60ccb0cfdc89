// Stand-in for Minecraft 1.21.1 Items (class_1802): the vanilla items the mod and its sample crate use.
package net.minecraft;

/**
 * Only these items are registered, where the game registers every vanilla item, so any other item
 * id is not in the item registry.
 */
public class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8077 = register("barrier");
    public static final class_1792 field_8085 = register("cyan_stained_glass_pane");
    public static final class_1792 field_8106 = register("chest");
    public static final class_1792 field_8119 = register("magenta_stained_glass_pane");
    public static final class_1792 field_8366 = register("tripwire_hook");
    public static final class_1792 field_8575 = register("player_head");
    public static final class_1792 field_8581 = register("lime_stained_glass_pane");
    public static final class_1792 field_8703 = register("yellow_stained_glass_pane");
    public static final class_1792 field_8739 = register("purple_stained_glass_pane");
    public static final class_1792 field_8747 = register("blue_stained_glass_pane");
    public static final class_1792 field_8761 = register("orange_stained_glass_pane");
    public static final class_1792 field_8871 = register("gray_stained_glass_pane");
    public static final class_1792 field_8879 = register("red_stained_glass_pane");
    public static final class_1792 field_8407 = register("paper");
    public static final class_1792 field_8529 = register("book");
    public static final class_1792 field_8107 = register("arrow");

    static {
        for (String id : new String[]{"diamond", "emerald", "netherite_ingot"}) {
            register(id);
        }
    }

    private static class_1792 register(String id) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60654(id), new class_1792());
    }
}
