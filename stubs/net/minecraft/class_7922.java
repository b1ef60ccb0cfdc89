// Stand-in for Minecraft 1.21.1 DefaultedRegistry (class_7922): a registry that answers its default for an unknown id.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
