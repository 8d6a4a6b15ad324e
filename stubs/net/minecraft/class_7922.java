// Stand-in for Minecraft's DefaultedRegistry (class_7922): values by id, a default for an unknown id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_7922<T> {
    private final Map<class_2960, T> entries = new HashMap<>();
    private final Supplier<T> defaultValue;

    public class_7922(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void add(class_2960 id, T value) {
        entries.put(id, value);
    }

    public T method_10223(class_2960 id) {
        // The default is read first: that registers the values if nothing has yet.
        T fallback = defaultValue.get();
        return entries.getOrDefault(id, fallback);
    }
}
