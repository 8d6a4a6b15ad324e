/*
 * Exercises the legendary event on one server whose config pins the portal to the single column x
 * 100, z 100. The portal opens every 100 ticks for 50, an unknown portal block is named, and one
 * legendary is listed. The tests check the broadcast, which players are pulled into the realm, and
 * their return when the portal closes. They also check that closing clears the portal block and
 * the forced chunks of both worlds.
 */
package com.quasatro.cobblemore;

import static com.quasatro.cobblemore.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LegendaryTest {
    /**
     * With min and max both 100, this column is the only place the location search can use.
     */
    static final class_2338 PORTAL = new class_2338(100, 64, 100);

    @BeforeAll
    static void startWithOnePortalPlace() throws Exception {
        start("config/cobblemore/legendary.json", "{\"intervalTicks\": 100, \"durationTicks\": 50, \"portalBlock\": \"minecraft:nope\","
            + " \"minX\": 100, \"maxX\": 100, \"minZ\": 100, \"maxZ\": 100, \"legendaries\": [{\"structureId\": \"x:mew\", \"displayName\": \"Mew\"}]}");
    }

    /**
     * The closed state means the block at PORTAL passes method_26215 and neither the overworld's
     * nor the realm's forcedChunks set holds anything.
     */
    static void assertClosed() {
        assertTrue(server.method_30002().method_8320(PORTAL).method_26215());
        assertEquals(Set.of(), server.method_30002().forcedChunks);
        assertEquals(Set.of(), world("cobblemore:legendary_realm").forcedChunks);
    }

    /**
     * Puts the block directly below PORTAL, the ground that decides whether start can place the
     * portal.
     */
    static void setBelowPortal(class_2248 block) {
        server.method_30002().method_8501(PORTAL.method_10074(), block.method_9564());
    }

    @Test
    void portalOpensTakesNearbyPlayersInAndClosesAfterItsDuration() {
        run("join Ash", "join Misty", "tp Misty 103 64 100");
        // Start generates the structure in the realm, sends each online player a subtitle, a title
        // and a chat line, and then reports to the console.
        assertEquals(List.of("[Server] Generated structure 'x:mew' at 0, 64, 0 in cobblemore:legendary_realm",
            "[Ash] (subtitle) X: 100  Z: 100", "[Ash] (title) Mew Portal has opened!",
            "[Ash] [Legendary Event] A Mew portal has appeared at X: 100, Y: 64, Z: 100! Approach to enter the Legendary Realm.",
            "[Misty] (subtitle) X: 100  Z: 100", "[Misty] (title) Mew Portal has opened!",
            "[Misty] [Legendary Event] A Mew portal has appeared at X: 100, Y: 64, Z: 100! Approach to enter the Legendary Realm.",
            "[Server] Legendary Event triggered."), run("legendary start"));
        // An unknown portal block falls back to lodestone.
        assertTrue(server.method_30002().method_8320(PORTAL).method_27852(class_2246.field_23261));
        // Misty, within reach of the portal, is taken in on the first tick, while Ash is not.
        assertEquals(List.of("[Misty] [Legendary Event] You have entered the Legendary Realm!"), run("tick"));
        // The entry point is 0.5, 66, 10.5 in the realm, while the structure was placed at 0, 64,
        // 0.
        assertEquals(List.of("cobblemore:legendary_realm", 0.5, 66.0, 10.5), at("Misty"));

        // With the tick above, 49 more ticks make the 50-tick duration. Realm players are returned
        // first, then everyone online is told.
        assertEquals(List.of("[Misty] [Legendary Event] The portal has closed. You have been returned to the overworld.",
            "[Ash] [Legendary Event] The Legendary Portal has closed.", "[Misty] [Legendary Event] The Legendary Portal has closed."),
            run("tick 49"));
        // Returned players land on the overworld spawn centred on its block.
        assertEquals(List.of("minecraft:overworld", 0.5, 64.0, 0.5), at("Misty"));
        assertClosed();

        // The next opens by itself once intervalTicks have passed, and closes when the server stops.
        assertTrue(run("tick 51").contains("[Ash] (title) Mew Portal has opened!"));
        assertTrue(run("stop").contains("[Ash] [Legendary Event] The Legendary Portal has closed."));
        assertClosed();
    }

    @Test
    void startAndStopCheckTheEventAndTheGround() {
        assertEquals(List.of("[Server] No Legendary Event is currently active."), run("legendary stop"));
        // With each liquid below the only candidate column, the search fails and leaves no portal
        // and no forced chunks.
        for (class_2248 liquid : List.of(class_2246.field_10382, class_2246.field_10164)) {
            setBelowPortal(liquid);
            assertEquals(List.of("[Server] Failed to find a valid portal location."), run("legendary start"));
            assertClosed();
        }
        // With field_10340 below, start succeeds.
        setBelowPortal(class_2246.field_10340);
        run("legendary start");
        assertEquals(List.of("[Server] A Legendary Event is already active!"), run("legendary start"));

        // Only players within portalRadius (4) of the portal's centre enter.
        run("join Brock", "tp Brock 104.6 64 100.5", "join Erika", "tp Erika 104.5 64 100.5", "tick");
        // Distance is measured from the centre (100.5, 100.5): Erika at x 104.5 is exactly 4 away
        // and enters, while Brock at 104.6 is 4.1 away and stays.
        assertEquals("minecraft:overworld", at("Brock").get(0));
        assertEquals("cobblemore:legendary_realm", at("Erika").get(0));
        // Stop returns realm players first, and only that first line is checked.
        assertEquals(List.of("[Erika] [Legendary Event] The portal has closed. You have been returned to the overworld."),
            run("legendary stop").subList(0, 1));
        assertClosed();
    }
}
