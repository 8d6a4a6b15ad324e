// Stand-in for Minecraft's PersistentStateManager (class_26): states by id, read from and saved to
// <id>.json in the world's data folder.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> loadedStates = new HashMap<>();
    private final Path directory;

    public class_26(Path directory) {
        this.directory = directory;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) loadedStates.computeIfAbsent(id, key -> {
            Path file = directory.resolve(key + ".json");
            if (!Files.exists(file)) return type.constructor().get();
            try {
                // Registries come as null here; Minecraft passes the world's lookup.
                return type.deserializer().apply(class_2487.fromJson(JsonParser.parseString(Files.readString(file)).getAsJsonObject()), null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty state. */
    public void method_125() {
        loadedStates.forEach((id, state) -> {
            if (!state.method_79()) return;
            try {
                Files.createDirectories(directory);
                // The state stays dirty here, so each later save rewrites it; Minecraft clears the
                // flag once written.
                Files.writeString(directory.resolve(id + ".json"), state.method_75(new class_2487(), null).toJson().toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
