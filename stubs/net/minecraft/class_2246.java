// Stand-in for Minecraft's Blocks (class_2246): the blocks the mod and the flat world use, registered by id.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = register("air");
    public static final class_2248 field_10340 = register("stone");
    public static final class_2248 field_10164 = register("lava");
    public static final class_2248 field_10382 = register("water");
    public static final class_2248 field_23261 = register("lodestone");

    private static class_2248 register(String id) {
        class_2248 block = new class_2248();
        class_7923.field_41175.add(class_2960.method_60654(id), block);
        return block;
    }
}
