/*
 * Registers the /campaign and /badges chat commands and runs them for the calling player. Joining
 * a region stores the player's current position in a shared CampaignState, teleports them to the
 * region's configured spawn and sets their respawn point there. Leaving reads that record back,
 * teleports the player home, removes the record and resets the respawn point. The stored record is
 * the only marker of being in a campaign, so leave fails unless join ran first. League exits and
 * the legendary realm are recognised by dimension id, and badge progress is read from the player's
 * tags.
 */
package com.quasatro.cobblemore.campaign;

import com.quasatro.cobblemore.config.CobbleMoreConfig;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class CampaignCommands {

    /**
     * Hooks into Fabric's command registration event, so the commands are added when the server
     * builds its dispatcher, not when this method runs.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("campaign")
                .then(class_2170.method_9247("leave")
                    .executes(CampaignCommands::leave)
                )
                .then(class_2170.method_9244("region", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Suggestions are rebuilt from the live config on every request and list
                        // only enabled regions. join repeats the enabled check because a name
                        // typed by hand bypasses suggestions.
                        CobbleMoreConfig config = CobbleMoreConfig.getInstance();
                        return class_2172.method_9265(
                            config.regions.entrySet().stream()
                                .filter(e -> e.getValue().enabled)
                                .map(Map.Entry::getKey)
                                .collect(Collectors.toList()),
                            builder);
                    })
                    .executes(CampaignCommands::join)
                )
            );


            // Registered as its own root, so /badges works without the campaign prefix.
            dispatcher.register(class_2170.method_9247("badges")
                .executes(CampaignCommands::showBadges)
            );
        });
    }

    /**
     * One CampaignState is fetched or created under the key cobblemore_campaign from the storage
     * of the world that leave() treats as the overworld. Records are therefore shared across every
     * dimension a player visits.
     */
    private static CampaignState getCampaignState(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(
            CampaignState.TYPE, "cobblemore_campaign");
    }

    /**
     * Returns 1 on success and 0 after sending an error message. The declared
     * CommandSyntaxException can come from the player lookup on the command source.
     */
    private static int join(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        String regionName = StringArgumentType.getString(context, "region");
        MinecraftServer server = context.getSource().method_9211();

        CobbleMoreConfig config = CobbleMoreConfig.getInstance();
        CobbleMoreConfig.RegionConfig region = config.regions.get(regionName);

        // Disabled regions are rejected exactly like unknown ones.
        if (region == null || !region.enabled) {
            context.getSource().method_9213(class_2561.method_43470("Unknown or disabled region: " + regionName));
            return 0;
        }

        // Check if already in a campaign
        CampaignState state = getCampaignState(server);
        // A stored record means the player joined and has not left. Rejecting here keeps the first
        // home position from being overwritten by a position inside a campaign.
        LocationRecord existing = state.getSavedLocation(player.method_5667());
        if (existing != null) {
            context.getSource().method_9213(class_2561.method_43470("You are already in a campaign! Use /campaign leave first."));
            return 0;
        }

        // Get dimension
        class_5321<class_1937> dimKey = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60654(region.dimensionId));
        // A null world means nothing is loaded under region.dimensionId, so the method returns
        // before saving or changing anything.
        class_3218 targetWorld = server.method_3847(dimKey);

        if (targetWorld == null) {
            context.getSource().method_9213(class_2561.method_43470("The dimension " + region.dimensionId + " is not available."));
            return 0;
        }

        // Save current location
        String currentDim = player.method_37908().method_27983().method_29177().toString();
        // The location is stored before the teleport, so it records where the player stood, with
        // rotation, when they ran the command; leave restores exactly this.
        state.saveLocation(player.method_5667(), new LocationRecord(
            currentDim,
            player.method_23317(), player.method_23318(), player.method_23321(),
            player.method_36454(), player.method_36455()
        ));

        // Teleport player
        player.method_48105(
            targetWorld,
            region.spawnX, region.spawnY, region.spawnZ,
            Set.of(),
            region.spawnYaw, region.spawnPitch
        );

        // Respawn at this location so death sends player back here
        class_2338 spawnPos = class_2338.method_49637(region.spawnX, region.spawnY, region.spawnZ);
        // The respawn point uses the spawn coordinates converted to a block position, which floors
        // each value; for example x = -0.5 becomes -1.
        player.method_26284(dimKey, spawnPos, region.spawnYaw, true, false);

        player.method_43496(class_2561.method_43470("[CobbleMore] ").method_27692(class_124.field_1065)
            .method_10852(class_2561.method_43470("Welcome to the " + regionName + " campaign!").method_27692(class_124.field_1060)));

        // Check if player has seen the intro dialogue for this region
        String introTag = "cobblemore_intro_" + regionName;
        // The tag is added before the dialogue command runs, so the intro is offered only once per
        // region even if opening it fails. Example: joining kanto checks the tag
        // cobblemore_intro_kanto and runs opendialogue cobblemore:campaign_intro_kanto followed by
        // the player's name.
        if (!player.method_5752().contains(introTag)) {
            player.method_5780(introTag);
            String introDialogue = "cobblemore:campaign_intro_" + regionName;
            try {
                // The command is run through the server's dispatcher as the server, not as the
                // player. Any exception it throws is swallowed, and join still returns 1.
                server.method_3734().method_9235().execute(
                    "opendialogue " + introDialogue + " " + player.method_5477().getString(),
                    server.method_3739()
                );
            } catch (Exception e) {
                // Ignore failures to open the dialogue
            }
        }

        return 1;
    }

    /**
     * Checks run in a fixed order. League dimensions are refused first, the legendary realm has
     * its own exit, and only after that is a stored campaign record required.
     */
    private static int leave(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        MinecraftServer server = context.getSource().method_9211();

        // Players in a league cannot leave this way
        String worldId = player.method_37908().method_27983().method_29177().toString();
        // Matches ids that start with cobblemore: and end with _league, such as
        // cobblemore:kanto_league. Exits from those dimensions go through doLeagueLeave instead.
        if (worldId.startsWith("cobblemore:") && worldId.endsWith("_league")) {
            context.getSource().method_9213(class_2561.method_43470("You cannot leave from a league! Talk to the League Master to exit."));
            return 0;
        }

        // Check if player is in the legendary realm
        String legendaryDim = CobbleMoreConfig.getLegendary().legendaryDimensionId;
        // The legendary realm exit sends the player to the overworld spawn block, centred by
        // adding 0.5 to x and z, and keeps their rotation. It returns before the campaign state is
        // read, so any stored record and respawn point stay as they were.
        if (worldId.equals(legendaryDim)) {
            class_3218 overworld = server.method_30002();
            class_2338 spawn = overworld.method_43126();
            player.method_48105(overworld,
                spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5,
                Set.of(), player.method_36454(), player.method_36455());
            player.method_43496(class_2561.method_43470("[CobbleMore] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("You have left the Legendary Realm.").method_27692(class_124.field_1060)));
            return 1;
        }

        CampaignState state = getCampaignState(server);
        LocationRecord saved = state.getSavedLocation(player.method_5667());

        // Without a record there is no home to return to, so nothing is changed.
        if (saved == null) {
            context.getSource().method_9213(class_2561.method_43470("You are not currently in a campaign!"));
            return 0;
        }

        // Get home dimension
        class_5321<class_1937> dimKey = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60654(saved.dimensionId()));
        // If the saved world is unavailable the record is kept, so leave can be retried once that
        // dimension exists again.
        class_3218 targetWorld = server.method_3847(dimKey);
        if (targetWorld == null) {
            context.getSource().method_9213(class_2561.method_43470("Your saved dimension is no longer available!"));
            return 0;
        }

        // Teleport back
        player.method_48105(
            targetWorld,
            saved.x(), saved.y(), saved.z(),
            Set.of(),
            saved.yaw(), saved.pitch()
        );

        // The record is removed only after the teleport, which marks the player as out of the
        // campaign and allows a new join. The next call passes a null position to drop the respawn
        // point that join set.
        state.clearLocation(player.method_5667());

        // Clear the respawn point set when joining the campaign
        player.method_26284(class_1937.field_25179, null, 0.0F, false, false);

        player.method_43496(class_2561.method_43470("[CobbleMore] ").method_27692(class_124.field_1065)
            .method_10852(class_2561.method_43470("You have returned from your campaign.").method_27692(class_124.field_1060)));

        return 1;
    }

    // Sends the given player out of their league dimension
    private static int leagueLeaveTarget(CommandContext<class_2168> context,
                                          class_3222 target) {
        // Messages still go to the command's source, while the teleport acts on the given target.
        return doLeagueLeave(context, target);
    }

    private static int leagueLeave(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Same exit applied to the caller. Here the player lookup is what can throw.
        return doLeagueLeave(context, context.getSource().method_9207());
    }

    /**
     * Moves a player from a league dimension back to the spawn of the matching region. Error
     * messages go to the context's source, which may not be the player being moved.
     */
    public static int doLeagueLeave(CommandContext<class_2168> context,
                                     class_3222 player) {
        MinecraftServer server = context.getSource().method_9211();
        String worldId = player.method_37908().method_27983().method_29177().toString();

        if (!worldId.startsWith("cobblemore:") || !worldId.endsWith("_league")) {
            context.getSource().method_9213(class_2561.method_43470("You are not in a league dimension!"));
            return 0;
        }

        // Get region name
        String regionName = worldId.replace("cobblemore:", "").replace("_league", "");
        // The region key is taken from the world id: cobblemore:kanto_league becomes kanto once
        // the prefix and suffix are removed. Unlike join, a disabled region still resolves here.
        CobbleMoreConfig config = CobbleMoreConfig.getInstance();
        CobbleMoreConfig.RegionConfig region = config.regions.get(regionName);

        if (region == null) {
            context.getSource().method_9213(class_2561.method_43470("Unknown region: " + regionName));
            return 0;
        }

        // Return to region dimension
        class_5321<class_1937> dimKey = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60654(region.dimensionId));
        class_3218 targetWorld = server.method_3847(dimKey);

        if (targetWorld == null) {
            context.getSource().method_9213(class_2561.method_43470("Region dimension is not available!"));
            return 0;
        }

        // The player lands on the region's configured spawn, not on any stored location. The
        // campaign record and respawn point are left untouched.
        player.method_48105(
            targetWorld,
            region.spawnX, region.spawnY, region.spawnZ,
            Set.of(),
            region.spawnYaw, region.spawnPitch
        );

        // Only the first letter is upper-cased, so kanto prints as Kanto League.
        player.method_43496(class_2561.method_43470("[CobbleMore] ").method_27692(class_124.field_1065)
            .method_10852(class_2561.method_43470("You have left the " + regionName.substring(0, 1).toUpperCase()
                + regionName.substring(1) + " League.").method_27692(class_124.field_1060)));

        return 1;
    }

    /**
     * Progress comes only from the player's tags, for a fixed list of four regions that does not
     * depend on the config.
     */
    private static int showBadges(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        Set<String> tags = player.method_5752();

        player.method_43496(class_2561.method_43470("--- Badge Progress ---").method_27692(class_124.field_1065));

        String[] regions = {"kanto", "johto", "hoenn", "sinnoh"};
        for (String region : regions) {
            int count = 0;
            // Only the tags region_badge_1 through region_badge_8 count, so the total stays
            // between 0 and 8. For example, tags kanto_badge_1 and kanto_badge_3 print Kanto: 2/8.
            for (int i = 1; i <= 8; i++) {
                if (tags.contains(region + "_badge_" + i)) count++;
            }
            String name = region.substring(0, 1).toUpperCase() + region.substring(1);
            // A full set, a partial set and no badges each get a different formatting.
            class_124 color = count == 8 ? class_124.field_1060 : count > 0 ? class_124.field_1054 : class_124.field_1080;
            player.method_43496(class_2561.method_43470("  " + name + ": " + count + "/8").method_27692(color));
        }

        boolean anyE4 = false;
        for (String region : regions) {
            int badges = 0;
            for (int i = 1; i <= 8; i++) {
                if (tags.contains(region + "_badge_" + i)) badges++;
            }
            // League lines appear only for regions with all eight badges. The header is printed
            // once, before the first such region, and not at all if no region qualifies.
            if (badges >= 8) {
                int e4 = 0;
                for (int i = 1; i <= 4; i++) {
                    if (tags.contains(region + "_e4_" + i)) e4++;
                }
                // A champion tag replaces the Elite Four count in the display, however many
                // region_e4_N tags exist.
                boolean champion = tags.contains(region + "_champion");
                String name = region.substring(0, 1).toUpperCase() + region.substring(1);
                if (!anyE4) {
                    player.method_43496(class_2561.method_43470("--- League Progress ---").method_27692(class_124.field_1065));
                    anyE4 = true;
                }
                String status = champion ? "Champion" : "Elite Four: " + e4 + "/4";
                class_124 color = champion ? class_124.field_1060 : e4 > 0 ? class_124.field_1054 : class_124.field_1080;
                player.method_43496(class_2561.method_43470("  " + name + ": " + status).method_27692(color));
            }
        }

        // Always returns 1 once the player lookup succeeds, even when every count is zero.
        return 1;
    }
}
