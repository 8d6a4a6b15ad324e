/*
 * Checks the delayed dialogues shown on join: the welcome only when config enables it and only on
 * a first join, and the open poll for returning players until they vote.
 */
package com.quasatro.cobblemore;

import static com.quasatro.cobblemore.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class JoinTest {
    @Test
    void firstJoinIsWelcomedOnceAndReturningPlayersSeeTheOpenPoll() throws Exception {
        start();
        // The welcome is off with the empty config, so Ash gets nothing even after 60 ticks.
        assertEquals(List.of(), run("join Ash", "tick 60"));
        write("config/cobblemore/config.json", "{\"welcomeDialogueEnabled\": true}");
        run("cobblemore reload");
        // The dialogue waits 60 ticks: nothing at 59, and the welcome on the 60th.
        assertEquals(List.of(), run("join Misty", "tick 59"));
        assertEquals(List.of("[Misty] (dialogue cobblemore:welcome) Welcome to the server, Trainer!",
            "[Misty] (dialogue cobblemore:welcome) Start a region's campaign with /campaign and check your badges with /badges."), run("tick"));

        run("cobblemore poll create Best region", "cobblemore poll add Kanto", "cobblemore poll start", "tick 40");
        // A rejoin is not a first join, so no welcome appears, and the poll follows after 40
        // ticks.
        assertEquals(List.of(), run("quit Misty", "join Misty", "tick 39"));
        assertEquals(List.of("[Misty] (dialogue cobblemore:poll) Best region", "[Misty] (dialogue cobblemore:poll) 1. Kanto"), run("tick"));
        // After voting, a rejoin shows no poll within 60 ticks.
        assertEquals(List.of("[Misty] [CobbleMore] Voted for: Kanto"), run("Misty: vote 1", "quit Misty", "join Misty", "tick 60"));
    }
}
