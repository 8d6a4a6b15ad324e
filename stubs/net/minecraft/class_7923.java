// Stand-in for Minecraft's Registries (class_7923): the block registry, air for an unknown id.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>(() -> class_2246.field_10124);
}
