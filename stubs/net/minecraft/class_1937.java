// Stand-in for Minecraft's World (class_1937): a world known by its registry key.
package net.minecraft;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("overworld"));

    private final class_5321<class_1937> key;

    protected class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }
}
