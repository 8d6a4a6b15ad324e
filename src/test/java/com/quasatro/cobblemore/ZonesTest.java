/*
 * Checks zone enforcement on one server with three zones. One is an overworld box needing
 * kanto_badge_1, one is an overworld box that blocks holders of kanto_champion, and one is a kanto
 * box with the first zone's bounds and its own message. On each tick, a player inside a zone whose
 * tag rule they fail is moved to its pushback point and told why.
 */
package com.quasatro.cobblemore;

import static com.quasatro.cobblemore.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ZonesTest {
    @BeforeAll
    static void startWithZones() throws Exception {
        start("config/cobblemore/zones.json", zones(zone("minecraft:overworld", "kanto_badge_1", false, "", 10, 60, 10, 20, 70, 20, 5, 64, 5),
            zone("minecraft:overworld", "kanto_champion", true, "", 30, 60, 30, 40, 70, 40, 25, 64, 25),
            zone("cobblemore:kanto", "surf", false, "Kanto only", 10, 60, 10, 20, 70, 20, 0, 100, 0)));
    }

    @Test
    void playersWithoutTheTagArePushedBackEveryTick() {
        run("join Ash", "tp Ash 15 64 15");
        // Without the tag, Ash is moved on the first tick to the pushback (5, 64, 5), using the
        // exact values with no centring.
        assertEquals(List.of("[Ash] [CobbleMore] You lack the required badge to enter this area."), run("tick"));
        assertEquals(List.of("minecraft:overworld", 5.0, 64.0, 5.0), at("Ash"));
        // zone_immune lets Brock stay even though he lacks the badge.
        run("cobblemore tag kanto_badge_1 Ash", "tp Ash 15 64 15", "join Brock", "cobblemore tag zone_immune Brock", "tp Brock 15 64 15");
        assertEquals(List.of(), run("tick"));
        assertEquals(List.of("minecraft:overworld", 15.0, 64.0, 15.0), at("Brock"));
    }

    @Test
    void zonesHoldTheirBoxDimensionAndSide() {
        run("join Misty");
        // The max bounds are exclusive, so x 20 and y 70 pass freely.
        assertEquals(List.of(), run("tp Misty 20 64 15", "tick", "tp Misty 15 70 15", "tick"));
        // The min bounds are inclusive, so x 10, y 60 and z 19.9 are inside.
        assertEquals(List.of("[Misty] [CobbleMore] You lack the required badge to enter this area."), run("tp Misty 10 60 19.9", "tick"));

        assertEquals(List.of(), run("tp Misty 35 64 35", "tick"));
        // The blocking zone lets Misty stand inside until she gets the tag, and then pushes her
        // out with its own default text.
        run("cobblemore tag kanto_champion Misty");
        assertEquals(List.of("[Misty] [CobbleMore] You cannot go back."), run("tick"));
        assertEquals(List.of("minecraft:overworld", 25.0, 64.0, 25.0), at("Misty"));

        run("join Gary", "cobblemore tag kanto_badge_1 Gary");
        assertEquals(List.of(), run("tp Gary 15 64 15", "tick"));
        // The same coordinates in kanto hit the third zone, where Gary's kanto_badge_1 does not
        // meet surf and the custom message replaces the default.
        assertEquals(List.of("[Gary] [CobbleMore] Kanto only"), run("tp Gary 15 64 15 cobblemore:kanto", "tick"));
        assertEquals(List.of("cobblemore:kanto", 0.0, 100.0, 0.0), at("Gary"));
    }
}
