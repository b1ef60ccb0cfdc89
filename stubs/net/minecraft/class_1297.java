// Stand-in for Minecraft 1.21.1 Entity (class_1297): id, name, position, world, and what it looks at.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class class_1297 {
    private final class_1937 world;
    private final String name;
    private final UUID uuid;
    /** The block the entity looks at (set by the start's `look`), or null for none. */
    public class_2338 lookingAt;

    protected class_1297(class_1937 world, String name) {
        this.world = world;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1937 method_37908() {
        return world;
    }

    public double method_23317() {
        return 0.5;
    }

    public double method_23318() {
        return 64.0;
    }

    public double method_23321() {
        return 0.5;
    }

    /** The world geometry is not rebuilt: the block looked at is taken as within reach. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        return new class_3965(lookingAt, lookingAt == null);
    }
}
