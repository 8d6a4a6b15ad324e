// Stand-in for Minecraft's ServerWorld (class_3218): a flat world (stone below y 64, air above,
// plains everywhere) with the blocks set in it, forced chunks, placed structures and saved states.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_3218 extends class_1937 {
    private static final class_6880<class_1959> PLAINS = new class_6880<>(new class_1959(), Set.of());

    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    public final Set<Long> forcedChunks = new HashSet<>();
    public final List<String> structures = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_26 persistentStateManager) {
        super(key);
        this.server = server;
        this.persistentStateManager = persistentStateManager;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    public List<class_3222> method_18456() {
        return server.method_3760().method_14571().stream().filter(player -> player.method_37908() == this).toList();
    }

    public class_2338 method_43126() {
        return new class_2338(0, 64, 0);
    }

    public boolean method_17988(int x, int z, boolean forced) {
        long chunk = (long) x << 32 | z & 0xFFFFFFFFL;
        return forced ? forcedChunks.add(chunk) : forcedChunks.remove(chunk);
    }

    public void method_8497(int chunkX, int chunkZ) {
        // The flat world needs no loading.
    }

    /** The y above the highest block that is not air in the column. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        for (int y = 319; y >= -64; y--) {
            if (!method_8320(new class_2338(x, y, z)).method_26215()) return y + 1;
        }
        return -64;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return PLAINS;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        return (pos.method_10264() < 64 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        return true;
    }
}
