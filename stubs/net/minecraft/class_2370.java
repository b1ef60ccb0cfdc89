// Stand-in for Minecraft 1.21.1 SimpleRegistry (class_2370): a registry kept in two maps.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();

    @Override
    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    @Override
    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    /**
     * Registration stays open at any time, unlike the game's registries, which freeze.
     */
    public void add(class_2960 id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id);
        byId.put(id, value);
        ids.put(value, id);
    }
}
