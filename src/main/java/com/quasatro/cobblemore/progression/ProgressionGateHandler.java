/*
 * Keeps players out of configured box zones. At the end of every server tick it goes through the
 * zones, grouped by dimension id. For each group it resolves that dimension's world and checks
 * every player there against the group's zones. A player inside a zone who fails its tag rule gets
 * the zone's pushback values and a chat message. The zone lookup is built lazily on first use and
 * changes only when rebuildZoneLookup is called again.
 */
package com.quasatro.cobblemore.progression;

import com.quasatro.cobblemore.config.CobbleMoreConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class ProgressionGateHandler {

    /**
     * With a value of 1 the counter reaches the interval on every tick, so checks run each tick; a
     * value of N would run them every N ticks.
     */
    private static final int CHECK_INTERVAL = 1;
    private static int tickCounter = 0;
    /**
     * Null until first built; grouping by dimension lets each world be resolved once per tick
     * instead of once per zone.
     */
    private static Map<String, List<CobbleMoreConfig.ZoneConfig>> zoneLookup;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(ProgressionGateHandler::onServerTick);
    }

    public static void rebuildZoneLookup() {
        zoneLookup = new HashMap<>();
        for (CobbleMoreConfig.ZoneConfig zone : CobbleMoreConfig.getZones()) {
            // Zones that share a dimension id go into one list, kept in config order.
            zoneLookup.computeIfAbsent(zone.dimensionId, k -> new ArrayList<>()).add(zone);
        }
    }

    private static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;
        if (zoneLookup == null) rebuildZoneLookup();
        if (zoneLookup.isEmpty()) return;

        for (var entry : zoneLookup.entrySet()) {
            // An id that names no loaded world yields null and is skipped on the next line.
            class_5321<class_1937> dimKey = class_5321.method_29179(class_7924.field_41223,
                    class_2960.method_60654(entry.getKey()));
            class_3218 world = server.method_3847(dimKey);
            if (world == null) continue;
            List<class_3222> players = world.method_18456();
            if (players.isEmpty()) continue;
            for (class_3222 player : players) {
                for (CobbleMoreConfig.ZoneConfig zone : entry.getValue()) {
                    checkZone(player, zone);
                }
            }
        }
    }

    private static void checkZone(class_3222 player, CobbleMoreConfig.ZoneConfig zone) {
        // A player tagged zone_immune skips every zone.
        if (player.method_5752().contains("zone_immune")) return;
        class_238 aabb = new class_238(zone.minX, zone.minY, zone.minZ, zone.maxX, zone.maxY, zone.maxZ);
        if (!aabb.method_1006(player.method_19538())) return;
        boolean hasTag = player.method_5752().contains(zone.requiredTag);
        // blockIfHasTag zones keep tagged players out; the others keep out players without the tag
        if (zone.blockIfHasTag ? !hasTag : hasTag) return;

        player.method_5859(zone.pushbackX, zone.pushbackY, zone.pushbackZ);
        // A null or empty message falls back to a default chosen by the zone type.
        String msg = zone.message != null && !zone.message.isEmpty() ? zone.message :
                (zone.blockIfHasTag ? "You cannot go back." : "You lack the required badge to enter this area.");
        player.method_43496(class_2561.method_43470("[CobbleMore] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(msg).method_27692(class_124.field_1061)));
    }
}
