// Stand-in for Minecraft 1.21.1 Registries (class_7923): the static registries the mod reads and writes.
// Bootstrap holds the vanilla sounds the mod's configs name; the items are registered by Items (class_1802).
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_3917<?>> field_41187 = new class_2370<>();
    public static final class_2378<class_3414> field_41172 = new class_2370<>();
    public static final class_7922<class_1792> field_41178 = new class_2348<>("minecraft:air");

    static {
        for (String sound : new String[]{"block.ender_chest.open", "entity.player.levelup", "entity.item.pickup",
                "entity.villager.no"}) {
            class_2960 id = class_2960.method_60654(sound);
            class_2378.method_10230(field_41172, id, class_3414.method_47908(id));
        }
        class_1802.field_8162.method_8389();
    }
}
