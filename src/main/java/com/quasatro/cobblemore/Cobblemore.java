/*
 * Registers the mod's startup work. It loads the config, starts the campaign, progression,
 * legendary and community handlers, and builds the /cobblemore command tree with its reload, info,
 * immune, league, tag and zone branches. It also arranges delayed onboarding messages for joining
 * players and resets a league run when a player respawns in a league dimension. The join handler
 * puts each player's UUID with a tick count into one of two maps, and the end-of-tick handler
 * counts these down and acts when they reach zero. Zone corners set by the pos1 and pos2
 * subcommands are kept per player until generate turns them into a zone JSON snippet.
 */
package com.quasatro.cobblemore;

import com.quasatro.cobblemore.campaign.CampaignCommands;
import com.quasatro.cobblemore.community.CommunityManager;
import com.quasatro.cobblemore.config.CobbleMoreConfig;
import com.quasatro.cobblemore.legendary.LegendaryEventManager;
import com.quasatro.cobblemore.progression.ProgressionGateHandler;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cobblemore implements ModInitializer {
    public static final String MOD_ID = "cobblemore";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Track dialogue state for onboarding
    private static final Map<UUID, Integer> pendingWelcome = new HashMap<>();
    /**
     * Players who are not on their first join are queued here with a tick countdown; when it runs
     * out, CommunityManager.notifyPendingPoll is called for them. A player is put in either this
     * map or pendingWelcome on a join, never in both.
     */
    private static final Map<UUID, Integer> pendingPollNotify = new HashMap<>();

    /**
     * Config is loaded before any handler registers, so each handler sees the loaded values from
     * the start. All later listeners are only registered here and run later on their events.
     */
    @Override
    public void onInitialize() {
        LOGGER.info("CobbleMore initializing...");

        CobbleMoreConfig.load();

        CampaignCommands.register();
        ProgressionGateHandler.register();
        LegendaryEventManager.register();
        CommunityManager.register();

        // A literal child and an argument child at the same level work together: Brigadier picks
        // the literal when the input matches it, so "tag clear" always takes the clear branch.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("cobblemore")
                .then(class_2170.method_9247("reload")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The zone lookup is rebuilt only after the config has been loaded again.
                        CobbleMoreConfig.load();
                        ProgressionGateHandler.rebuildZoneLookup();
                        context.getSource().method_9226(
                            () -> class_2561.method_43470("[CobbleMore] Config reloaded.").method_27692(class_124.field_1060),
                            true);
                        return 1;
                    }))
                .then(class_2170.method_9247("info")
                    .requires(source -> source.method_9259(0))
                    .executes(context -> {
                        // The dialogue is opened by running an "opendialogue cobblemore:info
                        // <name>" command through the server's dispatcher, using a source obtained
                        // from the server rather than the caller's source. If that throws, the
                        // caller gets an error message.
                        class_3222 player = context.getSource().method_9207();
                        try {
                            context.getSource().method_9211().method_3734().method_9235()
                                .execute("opendialogue cobblemore:info " + player.method_5477().getString(),
                                    context.getSource().method_9211().method_3739());
                        } catch (Exception e) {
                            context.getSource().method_9213(
                                class_2561.method_43470("Failed to open info dialogue."));
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("immune")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        class_3222 player = context.getSource().method_9207();
                        // Acts as a toggle on the caller only. Having "zone_immune" removes it,
                        // and lacking it adds it, so two runs in a row return the caller to the
                        // starting state.
                        if (player.method_5752().contains("zone_immune")) {
                            player.method_5738("zone_immune");
                            context.getSource().method_9226(
                                () -> class_2561.method_43470("[CobbleMore] Zone immunity disabled.").method_27692(class_124.field_1061),
                                false);
                        } else {
                            player.method_5780("zone_immune");
                            context.getSource().method_9226(
                                () -> class_2561.method_43470("[CobbleMore] Zone immunity enabled.").method_27692(class_124.field_1060),
                                false);
                        }
                        return 1;
                    }))
                .then(class_2170.method_9247("league")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("leave")
                        .executes(context ->
                            CampaignCommands.doLeagueLeave(context, context.getSource().method_9207()))
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                            .executes(context ->
                                CampaignCommands.doLeagueLeave(context, class_2186.method_9315(context, "target"))))))
                .then(class_2170.method_9247("tag")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("clear")
                        .then(class_2170.method_9244("prefix", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(
                                List.of("kanto", "johto", "hoenn", "sinnoh", "e4"), builder))
                            .executes(ctx -> clearTags(ctx, null))
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(ctx -> clearTags(ctx, class_2186.method_9315(ctx, "target"))))))
                    .then(class_2170.method_9244("tag", StringArgumentType.word())
                        .suggests((ctx, builder) -> class_2172.method_9265(getAllKnownTags(), builder))
                        .executes(ctx -> toggleTag(ctx, null))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> toggleTag(ctx, class_2186.method_9315(ctx, "player"))))))
                .then(class_2170.method_9247("zone")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("pos1")
                        .executes(context -> {
                            // The corner is the caller's current block position, stored under
                            // their UUID and overwriting any earlier pos1. It stays stored after
                            // generate, so the same corners can be reused for further zones.
                            class_3222 p = context.getSource().method_9207();
                            class_2338 pos = p.method_24515();
                            zonePos1.put(p.method_5667(), pos);
                            p.method_43496(class_2561.method_43470("[CobbleMore] Zone pos1 set to " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()).method_27692(class_124.field_1060));
                            return 1;
                        }))
                    .then(class_2170.method_9247("pos2")
                        .executes(context -> {
                            class_3222 p = context.getSource().method_9207();
                            class_2338 pos = p.method_24515();
                            zonePos2.put(p.method_5667(), pos);
                            p.method_43496(class_2561.method_43470("[CobbleMore] Zone pos2 set to " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()).method_27692(class_124.field_1060));
                            return 1;
                        }))
                    .then(class_2170.method_9247("wand")
                        .executes(context -> {
                            class_3222 p = context.getSource().method_9207();
                            try {
                                // Two worldedit commands are run with the caller's source, and the
                                // hint below is sent whether or not they succeed.
                                context.getSource().method_9211().method_3734().method_9235().execute("worldedit:pos1", context.getSource());
                                context.getSource().method_9211().method_3734().method_9235().execute("worldedit:pos2", context.getSource());
                            } catch (Exception e) {}
                            p.method_43496(class_2561.method_43470("[CobbleMore] Use //pos1 and //pos2 in WorldEdit, then use /cobblemore zone generate").method_27692(class_124.field_1054));
                            return 1;
                        }))
                    .then(class_2170.method_9247("generate")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("tag", StringArgumentType.word())
                                .then(class_2170.method_9244("blockIfHasTag", BoolArgumentType.bool())
                                    .executes(ctx -> generateZone(ctx, false))
                                    .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                                        .executes(ctx -> generateZone(ctx, true)))))))
                    )
            );
        });

        // Open the welcome dialogue for first-time players after a short delay
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            // A player counts as new only when welcome dialogues are enabled and they lack the
            // "cobblemore_welcomed" tag. The tag is added at once, so later joins go to the poll
            // branch.
            boolean isFirstJoin = CobbleMoreConfig.getInstance().welcomeDialogueEnabled
                && !player.method_5752().contains("cobblemore_welcomed");
            if (isFirstJoin) {
                player.method_5780("cobblemore_welcomed");
                pendingWelcome.put(player.method_5667(), 60); // 3 seconds at 20 TPS
            } else {
                // Returning player — check for a pending poll
                pendingPollNotify.put(player.method_5667(), 40); // 2 seconds
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Both maps follow the same countdown. With a value of 60, the value is 1 after 59
            // ticks, and on the 60th tick it reaches 0, the entry is removed and the action runs.
            // Removal goes through the iterator so the map can shrink while it is being walked.
            if (!pendingWelcome.isEmpty()) {
                var iterator = pendingWelcome.entrySet().iterator();
                while (iterator.hasNext()) {
                    var entry = iterator.next();
                    int ticks = entry.getValue() - 1;
                    if (ticks <= 0) {
                        iterator.remove();
                        // The player is looked up again by UUID at expiry. If the lookup yields
                        // null, as when they left during the delay, the entry has already been
                        // removed and nothing is sent.
                        class_3222 player = server.method_3760().method_14602(entry.getKey());
                        if (player != null) {
                            try {
                                server.method_3734().method_9235()
                                    .execute("opendialogue cobblemore:welcome " + player.method_5477().getString(),
                                        server.method_3739());
                            } catch (Exception e) {}
                        }
                    } else {
                        entry.setValue(ticks);
                    }
                }
            }
            if (!pendingPollNotify.isEmpty()) {
                var iterator = pendingPollNotify.entrySet().iterator();
                while (iterator.hasNext()) {
                    var entry = iterator.next();
                    int ticks = entry.getValue() - 1;
                    if (ticks <= 0) {
                        iterator.remove();
                        class_3222 player = server.method_3760().method_14602(entry.getKey());
                        if (player != null) {
                            // Fires once per returning join after the 40-tick delay. Whether a
                            // poll is actually pending is left to CommunityManager.
                            CommunityManager.notifyPendingPoll(player);
                        }
                    } else {
                        entry.setValue(ticks);
                    }
                }
            }
        });

        // Reset league run on respawn if still in a league dimension
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Only dimension ids shaped like "cobblemore:<region>_league" match. For
            // "cobblemore:kanto_league" the region is "kanto", and the loop removes kanto_e4_1
            // through kanto_e4_4. This clears progress through the four e4 tags while leaving
            // badge and champion tags in place.
            String dimId = newPlayer.method_37908().method_27983().method_29177().toString();
            if (dimId.startsWith("cobblemore:") && dimId.endsWith("_league")) {
                String region = dimId.replace("cobblemore:", "").replace("_league", "");
                for (int i = 1; i <= 4; i++) {
                    newPlayer.method_5738(region + "_e4_" + i);
                }
                newPlayer.method_43496(
                    class_2561.method_43470("[CobbleMore] ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470("Your league challenge has been reset. Try again!").method_27692(class_124.field_1061)));
            }
        });

        LOGGER.info("CobbleMore initialized successfully.");
    }

    /**
     * Per-player zone corners keyed by UUID, written by the pos1 and pos2 subcommands and read by
     * generateZone.
     */
    private static final Map<UUID, class_2338> zonePos1 = new HashMap<>();
    private static final Map<UUID, class_2338> zonePos2 = new HashMap<>();

    /**
     * Builds a zone definition from the caller's two stored corners and the command arguments,
     * then sends it as chat text that copies the JSON when clicked. It returns 0 with an error if
     * either corner is missing, and 1 otherwise.
     */
    private static int generateZone(CommandContext<class_2168> ctx, boolean hasMessage) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        UUID id = p.method_5667();
        class_2338 p1 = zonePos1.get(id);
        class_2338 p2 = zonePos2.get(id);
        if (p1 == null || p2 == null) {
            ctx.getSource().method_9213(class_2561.method_43470("Set both positions first with /cobblemore zone pos1 and pos2"));
            return 0;
        }

        String name = StringArgumentType.getString(ctx, "name");
        String tag = StringArgumentType.getString(ctx, "tag");
        boolean blockIfHas = BoolArgumentType.getBool(ctx, "blockIfHasTag");
        String message = hasMessage ? StringArgumentType.getString(ctx, "message") : "";
        // Escape for use inside a JSON string
        message = message.replace("\\", "\\\\").replace("\"", "\\\"");

        // Corners may be given in any order. Min and max are taken per axis and each max gets +1
        // so the far block is included. For example, corners (10,64,20) and (4,70,15) give min
        // (4,64,15) and max (11,71,21).
        int minX = Math.min(p1.method_10263(), p2.method_10263());
        int minY = Math.min(p1.method_10264(), p2.method_10264());
        int minZ = Math.min(p1.method_10260(), p2.method_10260());
        int maxX = Math.max(p1.method_10263(), p2.method_10263()) + 1;
        int maxY = Math.max(p1.method_10264(), p2.method_10264()) + 1;
        int maxZ = Math.max(p1.method_10260(), p2.method_10260()) + 1;

        // Estimate a pushback point 3 blocks outside the zone along Z
        String dimId = p.method_37908().method_27983().method_29177().toString();
        // The pushback is centred on X at the zone floor. Continuing the example, pushX is
        // (4+11)/2.0 = 7.5 and pushY is 64.
        double pushX = (minX + maxX) / 2.0;
        double pushY = minY;
        // A blocking zone pushes to maxZ+3 (21+3 = 24 in the example), and other zones to minZ-3
        // (15-3 = 12). Only the Z side is chosen, whatever the zone's shape.
        double pushZ = blockIfHas ? maxZ + 3 : minZ - 3;

        StringBuilder json = new StringBuilder();
        json.append("{\n");
        json.append("  \"dimensionId\": \"").append(dimId).append("\",\n");
        json.append("  \"name\": \"").append(name).append("\",\n");
        json.append("  \"requiredTag\": \"").append(tag).append("\",\n");
        json.append("  \"blockIfHasTag\": ").append(blockIfHas).append(",\n");
        json.append("  \"message\": \"").append(message).append("\",\n");
        json.append("  \"minX\": ").append(minX).append(", \"minY\": ").append(minY).append(", \"minZ\": ").append(minZ).append(",\n");
        json.append("  \"maxX\": ").append(maxX).append(", \"maxY\": ").append(maxY).append(", \"maxZ\": ").append(maxZ).append(",\n");
        json.append("  \"pushbackX\": ").append(pushX).append(", \"pushbackY\": ").append(pushY).append(", \"pushbackZ\": ").append(pushZ).append("\n");
        json.append("}");

        String jsonStr = json.toString();
        // Send as one clickable text component
        p.method_43496(class_2561.method_43470("--- Zone JSON (click to copy) ---").method_27692(class_124.field_1065));
        // The click event carries the same string that is displayed, so the copied text matches
        // the visible JSON exactly.
        p.method_43496(class_2561.method_43470(jsonStr)
            .method_27692(class_124.field_1060)
            .method_27694(style -> style
                .method_10958(new class_2558(class_2558.class_2559.field_21462, jsonStr))
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                    class_2561.method_43470("Click to copy")))
            ));
        p.method_43496(class_2561.method_43470("--- Pushback is estimated. Adjust pushbackX/Y/Z as needed. ---").method_27692(class_124.field_1080));
        return 1;
    }

    /**
     * Removes every tag on the target that starts with "<prefix>_". With prefix "kanto" this
     * removes kanto_badge_3, kanto_e4_2 or kanto_champion, but not a tag like "kantonese". It
     * reports the count, which may be 0, to the source and returns 1 either way.
     */
    private static int clearTags(CommandContext<class_2168> ctx, class_3222 target) throws CommandSyntaxException {
        if (target == null) target = ctx.getSource().method_9207();
        String prefix = StringArgumentType.getString(ctx, "prefix");
        String targetName = target.method_5477().getString();
        // Matches are gathered first and removed in a second loop, because removing inside the
        // first loop would change the collection while it is being iterated.
        List<String> removed = new ArrayList<>();
        for (String tag : target.method_5752()) {
            if (tag.startsWith(prefix + "_")) {
                removed.add(tag);
            }
        }
        for (String tag : removed) {
            target.method_5738(tag);
        }
        int count = removed.size();
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("[CobbleMore] Removed " + count + " tags with prefix ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(prefix + "_").method_27692(class_124.field_1061))
                .method_10852(class_2561.method_43470(" from " + targetName).method_27692(class_124.field_1065)),
            true);
        return 1;
    }

    /**
     * Flips one tag on the target, or on the caller when target is null. It removes the tag if
     * present and adds it otherwise, then reports which action happened. The tag name is free
     * text, so tags outside getAllKnownTags can be toggled too.
     */
    private static int toggleTag(CommandContext<class_2168> ctx, class_3222 target) throws CommandSyntaxException {
        if (target == null) target = ctx.getSource().method_9207();
        String tag = StringArgumentType.getString(ctx, "tag");
        if (target.method_5752().contains(tag)) {
            target.method_5738(tag);
            String targetName = target.method_5477().getString();
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("[CobbleMore] Removed tag ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470(tag).method_27692(class_124.field_1061))
                    .method_10852(class_2561.method_43470(" from " + targetName).method_27692(class_124.field_1065)),
                true);
        } else {
            target.method_5780(tag);
            String targetName = target.method_5477().getString();
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("[CobbleMore] Added tag ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470(tag).method_27692(class_124.field_1060))
                    .method_10852(class_2561.method_43470(" to " + targetName).method_27692(class_124.field_1065)),
                true);
        }
        return 1;
    }

    /**
     * Supplies the suggestions for the tag command. There are 53 built-in names: "zone_immune",
     * then eight badges, four e4 tags and one champion tag for each of the four regions. The
     * required tags of configured zones follow them.
     */
    private static Collection<String> getAllKnownTags() {
        // Insertion order is kept, so the suggestions list built-in tags in a fixed order. A zone
        // tag equal to a built-in one is not listed twice.
        Set<String> tags = new LinkedHashSet<>();
        tags.add("zone_immune");
        for (String r : new String[]{"kanto","johto","hoenn","sinnoh"}) {
            for (int i = 1; i <= 8; i++) tags.add(r + "_badge_" + i);
            for (int i = 1; i <= 4; i++) tags.add(r + "_e4_" + i);
            tags.add(r + "_champion");
        }
        for (CobbleMoreConfig.ZoneConfig zone : CobbleMoreConfig.getZones()) {
            // Zones with a null or empty requiredTag add nothing, so only real tag names are
            // suggested.
            if (zone.requiredTag != null && !zone.requiredTag.isEmpty()) {
                tags.add(zone.requiredTag);
            }
        }
        return tags;
    }
}
