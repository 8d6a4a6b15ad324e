// Stand-in for Minecraft's PersistentState (class_18) and its Type (class_8645): data kept in the
// world, written through method_75 when dirty and read back through the type's deserializer.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public void method_80() {
        dirty = true;
    }

    public boolean method_79() {
        return dirty;
    }

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    public record class_8645<T extends class_18>(Supplier<T> constructor,
                                                 BiFunction<class_2487, class_7225.class_7874, T> deserializer,
                                                 Object type) {
    }
}
