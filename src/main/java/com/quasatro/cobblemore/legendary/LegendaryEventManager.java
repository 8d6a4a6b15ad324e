/*
 * Runs a timed event that places a portal block at a random overworld spot, places a chosen
 * structure in a separate realm dimension, sends players near the portal into that realm, and
 * undoes all of this when the duration ends. The state lives in four static fields: tickCounter
 * counts toward the next scheduled event, cleanupCounter is -1 when idle and counts up from 0
 * while an event runs, and activePortalPos and activeLegendaryName describe the running event.
 * onServerTick drives the cycle every server tick, the legendary start and stop commands call
 * triggerEvent and cleanup directly, and server stop runs cleanup. Settings are fetched from
 * CobbleMoreConfig.getLegendary() on each use, so a reload takes effect at the next call.
 */
package com.quasatro.cobblemore.legendary;

import com.quasatro.cobblemore.config.CobbleMoreConfig;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegendaryEventManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("CobbleMore");

    /**
     * Keeps counting while an event runs and is reset only when a scheduled trigger is attempted,
     * so intervals run from trigger to trigger. With the defaults, an event triggered at tick 0
     * ends at 36000 and the next one is tried at 288000.
     */
    private static int tickCounter = 0;
    /**
     * -1 means no event is running; triggerEvent sets it to 0, and onServerTick raises it each
     * tick until it reaches durationTicks.
     */
    private static int cleanupCounter = -1;
    private static class_2338 activePortalPos = null;
    private static String activeLegendaryName = null;

    /**
     * The tick and stop hooks and the command tree are each registered once here; legendary start
     * and legendary stop share the same requires check.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(LegendaryEventManager::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPING.register(LegendaryEventManager::onServerStop);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(
                class_2170.method_9247("legendary")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("start")
                        .executes(LegendaryEventManager::commandStart))
                    .then(class_2170.method_9247("stop")
                        .executes(LegendaryEventManager::commandStop))
            )
        );
    }

    /**
     * Refuses while a portal exists. triggerEvent returns nothing, so success is judged by whether
     * it set activePortalPos. A manual start leaves tickCounter alone, so if tickCounter has
     * already passed intervalTicks, a scheduled event can fire on the same tick this one is
     * cleaned up.
     */
    private static int commandStart(CommandContext<class_2168> context) {
        if (activePortalPos != null) {
            context.getSource().method_9213(class_2561.method_43470("A Legendary Event is already active!"));
            return 0;
        }
        triggerEvent(context.getSource().method_9211());

        if (activePortalPos != null) {
            context.getSource().method_9226(() -> class_2561.method_43470("Legendary Event triggered.")
                .method_27692(class_124.field_1060), true);
            return 1;
        } else {
            context.getSource().method_9213(class_2561.method_43470("Failed to find a valid portal location."));
            return 0;
        }
    }

    /**
     * Ends the event early through the same cleanup that expiry uses, which also resets the state
     * fields.
     */
    private static int commandStop(CommandContext<class_2168> context) {
        if (activePortalPos == null) {
            context.getSource().method_9213(class_2561.method_43470("No Legendary Event is currently active."));
            return 0;
        }
        cleanup(context.getSource().method_9211());
        context.getSource().method_9226(() -> class_2561.method_43470("Legendary Event stopped.")
            .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Each tick runs the proximity check, then the duration count and possible cleanup, then the
     * interval check. Because cleanup sets cleanupCounter back to -1 before the interval check, a
     * new event can start on the same tick the old one closes if tickCounter has reached
     * intervalTicks.
     */
    private static void onServerTick(MinecraftServer server) {
        CobbleMoreConfig.LegendaryConfig config = CobbleMoreConfig.getLegendary();

        if (activePortalPos != null && cleanupCounter >= 0) {
            checkPortalProximity(server, config);
        }

        if (cleanupCounter >= 0) {
            cleanupCounter++;
            // Example: the counter is 0 on the trigger tick, 1 on the next tick, and reaches 36000
            // on the 36000th tick after the trigger, when cleanup runs.
            if (cleanupCounter >= config.durationTicks) {
                cleanup(server);
            }
        }

        tickCounter++;
        // Reset even when triggerEvent finds no site, so a failed search waits a full interval
        // before the next try.
        if (tickCounter >= config.intervalTicks && cleanupCounter < 0) {
            tickCounter = 0;
            triggerEvent(server);
        }
    }

    /**
     * Returns early when the configured realm dimension does not exist on the server. The portal
     * centre is the middle of the block in X and Z at the block's own Y. The squared distance is
     * compared with the squared radius, so no square root is needed.
     */
    private static void checkPortalProximity(MinecraftServer server,
                                              CobbleMoreConfig.LegendaryConfig config) {
        class_3218 overworld = server.method_30002();
        class_5321<class_1937> realmKey = class_5321.method_29179(
            class_7924.field_41223,
            class_2960.method_60654(config.legendaryDimensionId)
        );
        class_3218 legendaryRealm = server.method_3847(realmKey);

        if (legendaryRealm == null) return;

        class_243 portalCenter = new class_243(
            activePortalPos.method_10263() + 0.5,
            activePortalPos.method_10264(),
            activePortalPos.method_10260() + 0.5
        );

        double radius2 = config.portalRadius * config.portalRadius;

        // The list is copied because moving a player out of the overworld changes the list being
        // iterated.
        for (class_3222 player : new ArrayList<>(overworld.method_18456())) {
            if (player.method_5707(portalCenter) <= radius2) {
                // Arrival is 10 blocks toward +Z from the structure origin's block centre and 2
                // blocks above it, keeping the player's facing; with the defaults 0, 64, 0 the
                // player lands at 0.5, 66, 10.5.
                player.method_48105(
                    legendaryRealm,
                    config.realmStructureX + 0.5,
                    config.realmStructureY + 2,
                    config.realmStructureZ + 10.5,
                    Set.of(),
                    player.method_36454(),
                    player.method_36455()
                );
                player.method_43496(class_2561.method_43470("[Legendary Event] ")
                    .method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470("You have entered the Legendary Realm!")
                        .method_27692(class_124.field_1076)));
            }
        }
    }

    /**
     * The legendary is picked once, before the search, so every attempt uses the same one. With an
     * empty list, the displayed name falls back to Legendary and no structure is placed. If all 10
     * attempts fail, no state changes and only a warning is logged.
     */
    private static void triggerEvent(MinecraftServer server) {
        CobbleMoreConfig.LegendaryConfig config = CobbleMoreConfig.getLegendary();

        // Pick random legendary
        CobbleMoreConfig.LegendaryEntry legendary = null;
        if (!config.legendaries.isEmpty()) {
            legendary = config.legendaries.get(
                ThreadLocalRandom.current().nextInt(config.legendaries.size())
            );
        }

        class_3218 overworld = server.method_30002();

        for (int attempt = 0; attempt < 10; attempt++) {
            int x = ThreadLocalRandom.current().nextInt(config.minX, config.maxX + 1);
            int z = ThreadLocalRandom.current().nextInt(config.minZ, config.maxZ + 1);

            // >> 4 rounds toward negative infinity, giving the right chunk for negative
            // coordinates: x = -1 gives chunk -1, not 0.
            int chunkX = x >> 4, chunkZ = z >> 4;
            // The chunk is forced and loaded before the surface height is read. Each rejected
            // attempt releases its chunk, while the accepted chunk stays forced until cleanup
            // releases it.
            overworld.method_17988(chunkX, chunkZ, true);
            overworld.method_8497(chunkX, chunkZ);
            int y = overworld.method_8624(class_2902.class_2903.field_13197, x, z);

            class_2338 pos = new class_2338(x, y, z);
            class_6880<class_1959> biome = overworld.method_23753(pos);

            // Columns whose biome matches this tag are rejected.
            if (biome.method_40220(class_6908.field_36509)) {
                overworld.method_17988(chunkX, chunkZ, false);
                continue;
            }

            class_2680 below = overworld.method_8320(pos.method_10074());
            // The site is also rejected when the block beneath the chosen position matches any of
            // these three checks.
            if (below.method_26215()
                    || below.method_27852(class_2246.field_10164)
                    || below.method_27852(class_2246.field_10382)) {
                overworld.method_17988(chunkX, chunkZ, false);
                continue;
            }

            // Place portal block
            class_2248 portalBlock = resolvePortalBlock(config.portalBlock);
            overworld.method_8501(pos, portalBlock.method_9564());
            // These assignments mark the event as running. cleanupCounter = 0 starts the duration
            // count and also keeps the interval check in onServerTick from triggering again.
            activePortalPos = pos;
            cleanupCounter = 0;
            activeLegendaryName = legendary != null ? legendary.displayName : "Legendary";

            // Place legendary structure in the realm dimension
            if (legendary != null && !legendary.structureId.isEmpty()) {
                placeStructureInRealm(server, config, legendary.structureId);
            }

            broadcast(server, pos);
            LOGGER.info("Legendary portal opened for {} at X:{} Y:{} Z:{}",
                activeLegendaryName, pos.method_10263(), pos.method_10264(), pos.method_10260());
            return;
        }

        LOGGER.warn("Failed to find valid location for Legendary Event after 10 attempts");
    }

    /**
     * An id that fails to parse, or one the registry maps to field_10124, falls back to
     * field_23261, so the portal always gets a block.
     */
    private static class_2248 resolvePortalBlock(String portalBlock) {
        try {
            class_2960 id = class_2960.method_60654(portalBlock);
            class_2248 block = class_7923.field_41175.method_10223(id);
            return block != class_2246.field_10124 ? block : class_2246.field_23261;
        } catch (Exception e) {
            return class_2246.field_23261;
        }
    }

    /**
     * Forces and loads a 5 by 5 square of chunks, -2 to +2 around the origin chunk, before the
     * structure is placed. The origin chunk is then handled again inside the loop. Only
     * CommandSyntaxException is caught. The info log is written whenever the execute call returns
     * without that exception.
     */
    private static void placeStructureInRealm(
            MinecraftServer server,
            CobbleMoreConfig.LegendaryConfig config,
            String structureId) {
        // Use a server command to place the structure
        try {
            String dim = config.legendaryDimensionId;
            int sx = config.realmStructureX;
            int sy = config.realmStructureY;
            int sz = config.realmStructureZ;

            // Chunk force before structure placement
            class_5321<class_1937> realmKey = class_5321.method_29179(
                class_7924.field_41223,
                class_2960.method_60654(dim)
            );
            class_3218 realmWorld = server.method_3847(realmKey);
            if (realmWorld != null) {
                int chunkX = sx >> 4, chunkZ = sz >> 4;
                realmWorld.method_17988(chunkX, chunkZ, true);
                realmWorld.method_8497(chunkX, chunkZ);
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++) {
                        realmWorld.method_17988(chunkX + dx, chunkZ + dz, true);
                        realmWorld.method_8497(chunkX + dx, chunkZ + dz);
                    }
            }

            // Example with the defaults: execute in cobblemore:legendary_realm run place structure
            // cobbleverse:legendary/zapdos 0 64 0, run as the server's command source.
            server.method_3734().method_9235().execute(
                String.format(
                    "execute in %s run place structure %s %d %d %d",
                    dim, structureId, sx, sy, sz
                ),
                server.method_3739()
            );

            LOGGER.info("Placed {} in legendary realm at {},{},{}",
                structureId, sx, sy, sz);
        } catch (CommandSyntaxException e) {
            LOGGER.error("Failed to place structure in legendary realm: {}", e.getMessage());
        }
    }

    /**
     * Sends each online player three packets and then a chat line. The first packet takes 10, 70
     * and 20 in that order, and the next two carry the X/Z text and the portal-name text. The Y
     * coordinate appears only in the chat line.
     */
    private static void broadcast(MinecraftServer server, class_2338 pos) {
        String name = activeLegendaryName != null ? activeLegendaryName : "Legendary";

        for (class_3222 player : server.method_3760().method_14571()) {
            player.field_13987.method_14364(new class_5905(10, 70, 20));
            player.field_13987.method_14364(new class_5903(
                class_2561.method_43470("X: " + pos.method_10263() + "  Z: " + pos.method_10260())
                    .method_27692(class_124.field_1054)
            ));
            player.field_13987.method_14364(new class_5904(
                class_2561.method_43470(name + " Portal has opened!")
                    .method_27692(class_124.field_1065)
            ));
            player.method_43496(class_2561.method_43470("[Legendary Event] ")
                .method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("A " + name + " portal has appeared at ")
                    .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("X: " + pos.method_10263() + ", Y: " + pos.method_10264()
                        + ", Z: " + pos.method_10260())
                    .method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470("! Approach to enter the Legendary Realm.")
                    .method_27692(class_124.field_1068)));
        }
    }

    /**
     * Returns at once when no event is active, so expiry, the stop command and server stop can all
     * call it. Players are moved out first, then the realm chunks and the portal chunk are
     * released and the block is cleared; the state is reset last because activePortalPos is needed
     * until then.
     */
    private static void cleanup(MinecraftServer server) {
        if (activePortalPos == null) return;

        CobbleMoreConfig.LegendaryConfig config = CobbleMoreConfig.getLegendary();

        class_5321<class_1937> realmKey = class_5321.method_29179(
            class_7924.field_41223,
            class_2960.method_60654(config.legendaryDimensionId)
        );
        class_3218 legendaryRealm = server.method_3847(realmKey);

        // Teleport players out of the realm first
        if (legendaryRealm != null) {
            class_3218 overworld = server.method_30002();
            class_2338 spawnPos = overworld.method_43126();
            // Realm players go to the centre of the overworld spawn block, keeping their facing;
            // the list is copied since each teleport removes a player from it.
            for (class_3222 player : new ArrayList<>(legendaryRealm.method_18456())) {
                player.method_48105(
                    overworld,
                    spawnPos.method_10263() + 0.5,
                    spawnPos.method_10264(),
                    spawnPos.method_10260() + 0.5,
                    Set.of(),
                    player.method_36454(),
                    player.method_36455()
                );
                player.method_43496(class_2561.method_43470("[Legendary Event] ")
                    .method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470("The portal has closed. You have been returned to the overworld.")
                        .method_27692(class_124.field_1080)));
            }
        }

        if (legendaryRealm != null) {
            // The square is recomputed from the current realmStructureX and realmStructureZ, so it
            // matches the square forced at trigger time only while those settings are unchanged.
            int chunkX = config.realmStructureX >> 4, chunkZ = config.realmStructureZ >> 4;
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++)
                    legendaryRealm.method_17988(chunkX + dx, chunkZ + dz, false);
        }

        // Remove portal block
        class_3218 overworld = server.method_30002();
        // Sets field_10124's default state at the stored position, then releases the portal chunk
        // that triggerEvent left forced.
        overworld.method_8501(activePortalPos, class_2246.field_10124.method_9564());
        overworld.method_17988(activePortalPos.method_10263() >> 4, activePortalPos.method_10260() >> 4, false);

        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_43496(class_2561.method_43470("[Legendary Event] ")
                .method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("The Legendary Portal has closed.")
                    .method_27692(class_124.field_1080)));
        }

        LOGGER.info("Legendary portal cleaned up at X:{} Y:{} Z:{}",
            activePortalPos.method_10263(), activePortalPos.method_10264(), activePortalPos.method_10260());

        // Setting cleanupCounter back to -1 turns the interval trigger in onServerTick back on.
        activePortalPos = null;
        cleanupCounter = -1;
        activeLegendaryName = null;
    }

    /**
     * Runs cleanup before shutdown; without it the static state is lost while the placed block
     * stays in the saved world.
     */
    private static void onServerStop(MinecraftServer server) {
        if (activePortalPos != null) {
            cleanup(server);
        }
    }
}
