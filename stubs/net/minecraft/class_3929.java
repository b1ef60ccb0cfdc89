// Stand-in for Minecraft 1.21.1 HandledScreens (class_3929): which screen the client opens for a handler type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3929 {
    public static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type,
                                                                               class_3930<M, U> provider) {
        // Replaces duplicates; the game throws instead.
        PROVIDERS.put(type, provider);
    }

    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T handler, class_1661 playerInventory, class_2561 title);
    }
}
