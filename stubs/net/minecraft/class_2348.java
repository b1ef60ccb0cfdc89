// Stand-in for Minecraft 1.21.1 SimpleDefaultedRegistry (class_2348): unknown ids give the default entry.
package net.minecraft;

public class class_2348<T> extends class_2370<T> implements class_7922<T> {
    private final class_2960 defaultId;

    public class_2348(String defaultId) {
        this.defaultId = class_2960.method_60654(defaultId);
    }

    @Override
    public T method_10223(class_2960 id) {
        T value = super.method_10223(id);
        return value != null ? value : super.method_10223(defaultId);
    }
}
