// Stand-in for Minecraft 1.21.1 World (class_1937).
package net.minecraft;

public abstract class class_1937 {
    public final boolean field_9236;
    private final class_5321<class_1937> registryKey;

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
        this.registryKey = registryKey;
        this.field_9236 = isClient;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public abstract void method_43128(class_1657 source, double x, double y, double z, class_3414 sound,
                                      class_3419 category, float volume, float pitch);
}
