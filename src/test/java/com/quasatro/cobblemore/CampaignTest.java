/*
 * Drives the campaign, league leave and badges commands through console lines on one server
 * started with three regions: kanto and hoenn enabled, and johto disabled while sharing kanto's
 * dimension id. All tests share this server and its saved state, so each joins players under its
 * own names. Each test sends commands as a player and checks the printed lines, the player's world
 * and position, the spawn point and the tags. One test stops the server and replays commands in a
 * new process to check that saved return locations persist.
 */
package com.quasatro.cobblemore;

import static com.quasatro.cobblemore.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CampaignTest {
    @BeforeAll
    static void startWithRegions() throws Exception {
        // The server's dimensions come from Host.DIMENSIONS, which holds kanto but not hoenn, so
        // hoenn is configured yet unavailable, and the refusal test depends on that.
        start("config/cobblemore/config.json", "{\"regions\": {\"kanto\": {\"dimensionId\": \"cobblemore:kanto\"},"
            + " \"johto\": {\"enabled\": false, \"dimensionId\": \"cobblemore:kanto\"}, \"hoenn\": {\"dimensionId\": \"cobblemore:hoenn\"}}}");
    }

    /**
     * The console command toggles, so passing a tag the player already has removes it.
     */
    static void tag(String player, String... tags) {
        for (String tag : tags) run("cobblemore tag " + tag + " " + player);
    }

    @Test
    void campaignTakesThePlayerToTheRegionAndLeaveBringsThemBackAfterARestart() throws Exception {
        run("join Ash", "tp Ash 5 64 7");
        // Completion offers leave and each enabled region, including hoenn whose dimension is
        // absent, but not the disabled johto.
        assertEquals(List.of("[Ash] (completions) leave kanto hoenn"), run("Ash: campaign ?"));
        assertEquals(List.of("[Ash] [CobbleMore] Welcome to the kanto campaign!",
            "[Ash] (dialogue cobblemore:campaign_intro_kanto) Welcome to the Kanto region!",
            "[Ash] (dialogue cobblemore:campaign_intro_kanto) Earn its 8 badges to challenge the Kanto League. Use /campaign leave to return home."),
            run("Ash: campaign kanto"));
        // Arrival is at the region block (0, 100, 0) with 0.5 added on x and z, and that same
        // block becomes the spawn point.
        assertEquals(List.of("cobblemore:kanto", 0.5, 100.0, 0.5), at("Ash"));
        assertEquals(new class_2338(0, 100, 0), player("Ash").spawnPoint);

        // Leave restores the exact saved coordinates (5, 64, 7) with no centring, and it clears
        // the spawn point.
        assertEquals(List.of("[Ash] [CobbleMore] You have returned from your campaign."), run("Ash: campaign leave"));
        assertEquals(List.of("minecraft:overworld", 5.0, 64.0, 7.0), at("Ash"));
        assertNull(player("Ash").spawnPoint);
        // Ash joins kanto again and stays there, which gives the restarted process a saved
        // location to send him back to.
        assertEquals(List.of("[Ash] [CobbleMore] Welcome to the kanto campaign!"), run("Ash: campaign kanto"));

        // Saved locations outlive a restart; one whose world is gone is kept for a later try.
        run("join Misty", "tp Misty 0 64 0 cobblemore:kanto_league", "Misty: campaign kanto", "stop");
        // The restart is given only cobblemore:kanto, so Misty's saved kanto_league world is
        // missing there. Her record survives the failed leave, which is why the second leave
        // prints the same error and not "not in a campaign".
        assertEquals(List.of("[Ash] [CobbleMore] You have returned from your campaign.",
            "[Misty] Your saved dimension is no longer available!", "[Misty] Your saved dimension is no longer available!"),
            restart("cobblemore:kanto", "join Ash", "Ash: campaign leave", "join Misty", "Misty: campaign leave", "Misty: campaign leave"));
    }

    @Test
    void campaignRefusesWhatItCannotDo() {
        run("join Brock");
        // The refusals run in this order: unknown region, disabled region, configured region whose
        // dimension the server lacks, then leave with no campaign.
        assertEquals(List.of("[Brock] Unknown or disabled region: alola", "[Brock] Unknown or disabled region: johto",
            "[Brock] The dimension cobblemore:hoenn is not available.", "[Brock] You are not currently in a campaign!"),
            run("Brock: campaign alola", "Brock: campaign johto", "Brock: campaign hoenn", "Brock: campaign leave"));
        run("Brock: campaign kanto");
        assertEquals(List.of("[Brock] You are already in a campaign! Use /campaign leave first."), run("Brock: campaign kanto"));
        // Leave is refused inside a league dimension even though Brock is in a campaign.
        assertEquals(List.of("[Brock] You cannot leave from a league! Talk to the League Master to exit."),
            run("tp Brock 0 64 0 cobblemore:kanto_league", "Brock: campaign leave"));

        // From the legendary realm: to the overworld spawn, centred on the block, the campaign kept.
        assertEquals(List.of("[Brock] [CobbleMore] You have left the Legendary Realm."),
            run("tp Brock 3 70 3 cobblemore:legendary_realm", "Brock: campaign leave"));
        // The realm exit lands on the overworld spawn (0, 64, 0) centred to 0.5, and the campaign
        // record stays, so the next leave still returns him.
        assertEquals(List.of("minecraft:overworld", 0.5, 64.0, 0.5), at("Brock"));
        assertEquals(List.of("[Brock] [CobbleMore] You have returned from your campaign."), run("Brock: campaign leave"));
    }

    @Test
    void leagueLeaveSendsTheTargetToTheRegionSpawn() {
        run("join Lance", "op Lance", "join Gary", "tp Gary 3 64 3 cobblemore:kanto_league");
        // The admin command moves the named target, not the sender, to kanto's arrival point.
        assertEquals(List.of("[Gary] [CobbleMore] You have left the Kanto League."), run("Lance: cobblemore league leave Gary"));
        assertEquals(List.of("cobblemore:kanto", 0.5, 100.0, 0.5), at("Gary"));
        assertEquals("minecraft:overworld", at("Lance").get(0));

        // Without a target, the sender is used. The region comes from the league dimension's name,
        // so unova_league gives unova, which the config does not define.
        assertEquals(List.of("[Lance] You are not in a league dimension!", "[Lance] Unknown region: unova"),
            run("Lance: cobblemore league leave", "tp Lance 0 64 0 cobblemore:unova_league", "Lance: cobblemore league leave"));
    }

    @Test
    void respawnInALeagueResetsThatRegionsEliteFour() {
        run("join Red");
        tag("Red", "kanto_e4_1", "kanto_e4_2", "kanto_e4_3", "kanto_e4_4", "kanto_e4_5", "johto_e4_1", "kanto_badge_1");
        run("spawnpoint Red 0 64 0 cobblemore:kanto_league");
        // Dying with a kanto_league spawn removes kanto_e4_1 to kanto_e4_4 only, while kanto_e4_5,
        // the johto tag and the badge stay.
        assertEquals(List.of("[Red] [CobbleMore] Your league challenge has been reset. Try again!"), run("kill Red"));
        assertEquals(Set.of("kanto_e4_5", "johto_e4_1", "kanto_badge_1"), player("Red").method_5752());

        tag("Red", "kanto_e4_1");
        // A respawn in the region itself, not its league, prints nothing and keeps the tags.
        assertEquals(List.of(), run("spawnpoint Red 0 64 0 cobblemore:kanto", "kill Red"));
        assertTrue(player("Red").method_5752().contains("kanto_e4_1"));
    }

    @Test
    void badgesShowBadgeAndLeagueProgress() {
        run("join Blue");
        for (int i = 1; i <= 8; i++) tag("Blue", "kanto_badge_" + i, "johto_badge_" + i);
        tag("Blue", "kanto_e4_1", "kanto_e4_2", "johto_e4_1", "johto_champion", "hoenn_badge_3", "hoenn_champion");
        // Hoenn counts 1/8 from hoenn_badge_3 alone, and Sinnoh is listed at 0/8. Hoenn's champion
        // tag gets no league line, while both regions holding all 8 badges get one, with Johto's
        // champion tag shown in place of its e4 count.
        assertEquals(List.of("[Blue] --- Badge Progress ---", "[Blue]   Kanto: 8/8", "[Blue]   Johto: 8/8", "[Blue]   Hoenn: 1/8",
            "[Blue]   Sinnoh: 0/8", "[Blue] --- League Progress ---", "[Blue]   Kanto: Elite Four: 2/4", "[Blue]   Johto: Champion"),
            run("Blue: badges"));
    }
}
