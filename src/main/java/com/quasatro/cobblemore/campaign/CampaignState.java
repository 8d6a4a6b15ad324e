/*
 * Keeps each player's pre-campaign location keyed by UUID and stores it as NBT so it survives
 * restarts. saveLocation and clearLocation both mark the state as changed so that method_75 writes
 * it out. fromNbt rebuilds the map from that same layout.
 */
package com.quasatro.cobblemore.campaign;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

public class CampaignState extends class_18 {
    private final Map<UUID, LocationRecord> savedLocations = new HashMap<>();

    /**
     * Tells the world storage how to create an empty state and how to load one from NBT.
     */
    public static final class_18.class_8645<CampaignState> TYPE = new class_18.class_8645<>(
        CampaignState::new,
        CampaignState::fromNbt,
        null
    );

    public LocationRecord getSavedLocation(UUID playerId) {
        return savedLocations.get(playerId);
    }

    public void saveLocation(UUID playerId, LocationRecord location) {
        savedLocations.put(playerId, location);
        // Marks the state as changed so the new record is included in the next save.
        this.method_80();
    }

    public void clearLocation(UUID playerId) {
        savedLocations.remove(playerId);
        this.method_80();
    }

    /**
     * Writes a players compound keyed by UUID string. Each entry holds dimension, doubles x, y, z
     * and floats yaw, pitch, and fromNbt reads back the same keys and types.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2487 players = new class_2487();
        for (Map.Entry<UUID, LocationRecord> entry : savedLocations.entrySet()) {
            class_2487 loc = new class_2487();
            LocationRecord record = entry.getValue();
            loc.method_10582("dimension", record.dimensionId());
            loc.method_10549("x", record.x());
            loc.method_10549("y", record.y());
            loc.method_10549("z", record.z());
            loc.method_10548("yaw", record.yaw());
            loc.method_10548("pitch", record.pitch());
            players.method_10566(entry.getKey().toString(), loc);
        }
        nbt.method_10566("players", players);
        return nbt;
    }

    public static CampaignState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        CampaignState state = new CampaignState();
        class_2487 players = nbt.method_10562("players");
        for (String key : players.method_10541()) {
            // A key that is not a valid UUID string makes UUID.fromString throw, which aborts the
            // load.
            UUID uuid = UUID.fromString(key);
            class_2487 loc = players.method_10562(key);
            state.savedLocations.put(uuid, new LocationRecord(
                loc.method_10558("dimension"),
                loc.method_10574("x"),
                loc.method_10574("y"),
                loc.method_10574("z"),
                loc.method_10583("yaw"),
                loc.method_10583("pitch")
            ));
        }
        return state;
    }
}
