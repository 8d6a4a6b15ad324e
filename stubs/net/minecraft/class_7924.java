// Stand-in for Minecraft's RegistryKeys (class_7924): the world (dimension) registry.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_1937> field_41223 =
        new class_5321<>(class_2960.method_60654("root"), class_2960.method_60654("dimension"));
}
