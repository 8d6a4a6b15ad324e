// Stand-in for Minecraft's RegistryKey (class_5321): a registry's id and a value's id (method_29177).
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 method_29177) {
    public static <T> class_5321<T> method_29179(class_5321<T> registry, class_2960 value) {
        return new class_5321<>(registry.method_29177(), value);
    }
}
