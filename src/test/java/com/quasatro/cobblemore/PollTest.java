/*
 * Runs two tests in a fixed @Order on one shared server and its saved poll. The first test
 * creates, starts, votes on and closes a poll, then reads the results from a restarted process.
 * The second checks the rules for options, votes and results, including text escaping.
 */
package com.quasatro.cobblemore;

import static com.quasatro.cobblemore.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PollTest {
    /**
     * There are 20 bars per 100% of the floored percentage, with at least one: 100% gives 20 and
     * 0% gives 1.
     */
    static final List<String> RESULTS = List.of("[Ash] --- Poll Results ---", "[Ash] Which region next?", "[Ash]   Bulbasaur | 0 (0%)",
        "[Ash]   Charmander |||||||||||||||||||| 1 (100%)", "[Ash] Total votes: 1");

    @BeforeAll
    static void startServer() throws Exception {
        start();
    }

    @Test
    @Order(1)
    void pollIsBroadcastVotedClosedAndKeptAcrossARestart() throws Exception {
        // Adding an option before any poll exists is refused.
        assertEquals(List.of("[Server] No poll exists. Create one first with /cobblemore poll create"), run("cobblemore poll add Pikachu"));
        run("join Ash", "op Ash", "tick 40");
        // Start triggers a server reload and broadcasts after it.
        assertEquals(List.of("[Server] [CobbleMore] Poll created: Which region next?", "[Server] Add options with /cobblemore poll add <option>",
            "[Server] [CobbleMore] Option 1 added: Bulbasaur", "[Server] [CobbleMore] Option 2 added: Charmander",
            "[Server] Reloading!", "[Server] [CobbleMore] Poll started. Broadcasting after reload..."),
            run("cobblemore poll create Which region next?", "cobblemore poll add Bulbasaur", "cobblemore poll add Charmander", "cobblemore poll start"));
        // The broadcast comes 40 ticks after start, so nothing appears at 39.
        assertEquals(List.of(), run("tick 39"));
        assertEquals(List.of("[Ash] (dialogue cobblemore:poll) Which region next?", "[Ash] (dialogue cobblemore:poll) 1. Bulbasaur",
            "[Ash] (dialogue cobblemore:poll) 2. Charmander"), run("tick"));
        assertEquals(List.of("[Ash] [CobbleMore] Voted for: Charmander"), run("Ash: vote 2"));

        // Close sends the results to each online player: Ash's five lines at indices 0 to 4,
        // Misty's at 5 to 9, then the console confirmation at 10.
        List<String> closing = run("join Misty", "cobblemore poll close");
        assertEquals(RESULTS, closing.subList(0, 5));
        assertEquals(RESULTS.get(4).replace("Ash", "Misty"), closing.get(9));
        assertEquals("[Server] [CobbleMore] Poll closed. Results broadcast.", closing.get(10));
        // The new process, given the same dimensions, still holds the closed poll's votes.
        assertEquals(RESULTS, restart(DIMENSIONS, "join Ash", "op Ash", "Ash: cobblemore poll results"));
    }

    @Test
    @Order(2)
    void pollRulesForOptionsVotesAndResults() throws Exception {
        run("cobblemore poll create Which \"one\" \\ here");
        // With no options added, start is refused.
        assertEquals(List.of("[Server] Create a poll and add options first."), run("cobblemore poll start"));
        run("cobblemore poll add A", "cobblemore poll add B", "cobblemore poll add C", "cobblemore poll start");
        assertEquals(List.of("[Server] Can't add options to an active poll.", "[Server] Poll is already active."),
            run("cobblemore poll add D", "cobblemore poll start"));
        // Start writes the question as the first line of the first page of the poll dialogue file
        // under datapacks, and this reads it back unescaped.
        assertEquals("Which \"one\" \\ here", JsonParser.parseString(read("datapacks/cobblemore-overrides/data/cobblemore/dialogues/poll.json"))
            .getAsJsonObject().getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("lines").get(0).getAsString());

        run("join Brock", "join Erika", "op Erika", "join Gary");
        // Valid choices run from 1 to the option count, here 3, and a second vote replaces the
        // first.
        assertEquals(List.of("[Brock] Invalid option. Choose 1-3", "[Brock] [CobbleMore] Voted for: A", "[Brock] [CobbleMore] Vote changed to: B"),
            run("Brock: vote 4", "Brock: vote 1", "Brock: vote 2"));
        run("Erika: vote 2", "Gary: vote 1", "cobblemore poll close");
        // Percentages floor, so 1 of 3 is 33% with 6 bars and 2 of 3 is 66% with 13 bars.
        assertEquals(List.of("[Erika] --- Poll Results ---", "[Erika] Which \"one\" \\ here", "[Erika]   A |||||| 1 (33%)",
            "[Erika]   B ||||||||||||| 2 (66%)", "[Erika]   C | 0 (0%)", "[Erika] Total votes: 3"), run("Erika: cobblemore poll results"));
    }
}
