// Stand-in for Minecraft's BiomeTags (class_6908): the ocean tag.
package net.minecraft;

public final class class_6908 {
    public static final class_6862<class_1959> field_36509 = new class_6862<>(class_2960.method_60654("is_ocean"));
}
