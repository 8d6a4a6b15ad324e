// Stand-in for Fabric Loader: reads every fabric.mod.json on the classpath and creates the
// entrypoints of a kind. The game dir is the working directory, the config dir <game dir>/config.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        ClassLoader loader = FabricLoader.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    JsonArray list = entries != null && entries.has(key) ? entries.getAsJsonArray(key) : new JsonArray();
                    for (JsonElement entry : list) {
                        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                        // Each call makes fresh instances through the no-argument constructor;
                        // Fabric Loader creates each entrypoint once and also accepts
                        // Class::member references, which fail here.
                        entrypoints.add(type.cast(Class.forName(name, true, loader).getDeclaredConstructor().newInstance()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not create the " + key + " entrypoints", e);
        }
        return entrypoints;
    }
}
