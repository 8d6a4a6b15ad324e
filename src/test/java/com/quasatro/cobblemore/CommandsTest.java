/*
 * Checks the cobblemore subcommands and their permission gates on one server whose zones file
 * defines three overworld zones: two require surf and one requires sinnoh_badge_8. Players are
 * opped with op to reach the admin subcommands, and tag state is read back from the player's
 * method_5752 set.
 */
package com.quasatro.cobblemore;

import static com.quasatro.cobblemore.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest {
    @BeforeAll
    static void startWithZoneTags() throws Exception {
        // surf appears in two zones, and sinnoh_badge_8 is also a built-in tag, and the completion
        // test below depends on both.
        start("config/cobblemore/zones.json", zones(zone("minecraft:overworld", "surf", false, "", 1000, 0, 1000, 1001, 1, 1001, 0, 0, 0),
            zone("minecraft:overworld", "surf", false, "", 2000, 0, 2000, 2001, 1, 2001, 0, 0, 0),
            zone("minecraft:overworld", "sinnoh_badge_8", false, "", 3000, 0, 3000, 3001, 1, 3001, 0, 0, 0)));
    }

    @Test
    void infoOpensTheInfoDialogue() {
        // Info works for a player who was never opped, and each line carries the dialogue id
        // cobblemore:info.
        assertEquals(List.of("[Ash] (dialogue cobblemore:info) Commands for every Trainer:",
            "[Ash] (dialogue cobblemore:info) /campaign <region> starts a campaign, /campaign leave returns you.",
            "[Ash] (dialogue cobblemore:info) /badges shows your badge and league progress.",
            "[Ash] (dialogue cobblemore:info) /vote <number> votes in the open poll.",
            "[Ash] (dialogue cobblemore:info) /feedback <message> sends your feedback to the staff."),
            run("join Ash", "Ash: /cobblemore info"));
    }

    @Test
    void immuneTogglesZoneImmunity() {
        run("join Brock", "op Brock");
        assertEquals(List.of("[Brock] [CobbleMore] Zone immunity enabled."), run("Brock: cobblemore immune"));
        assertTrue(player("Brock").method_5752().contains("zone_immune"));
        // Two runs toggle zone_immune on and off, leaving the set empty.
        assertEquals(List.of("[Brock] [CobbleMore] Zone immunity disabled."), run("Brock: cobblemore immune"));
        assertEquals(Set.of(), player("Brock").method_5752());
    }

    @Test
    void tagTogglesATagAndCompletesTheKnownTags() {
        run("join Misty", "op Misty", "join Gary");
        assertEquals(List.of("[Misty] [CobbleMore] Added tag kanto_badge_1 to Gary", "[Misty] [CobbleMore] Removed tag kanto_badge_1 from Gary"),
            run("Misty: cobblemore tag kanto_badge_1 Gary", "Misty: cobblemore tag kanto_badge_1 Gary"));
        assertEquals(Set.of(), player("Gary").method_5752());
        // Zone tags come once, after the built-in tags, and not again when a zone repeats one of those.
        List<String> completions = List.of(run("Misty: cobblemore tag ?").get(0).replace("[Misty] (completions) ", "").split(" "));
        // The list opens with clear and zone_immune, then the built-in tags starting at
        // kanto_badge_1.
        assertEquals(List.of("clear", "zone_immune", "kanto_badge_1"), completions.subList(0, 3));
        // Indices 2 to 53 hold 52 built-in tags ending with sinnoh_champion. surf at 54 is the
        // only zone tag added, so there are 55 in all.
        assertEquals(List.of("sinnoh_champion", "surf"), completions.subList(53, 55));
        assertEquals(55, completions.size());
        // After clear, completion offers the four region prefixes and e4.
        assertEquals(List.of("[Misty] (completions) kanto johto hoenn sinnoh e4"), run("Misty: cobblemore tag clear ?"));
    }

    @Test
    void tagClearRemovesOnlyThePrefixTags() {
        run("join Erika");
        for (String tag : List.of("kanto_badge_1", "kanto_e4_2", "kantox", "johto_badge_1")) run("cobblemore tag " + tag + " Erika");
        // "kanto" is matched as the prefix kanto_, so kantox stays and 2 of the 4 tags go. Because
        // the command runs from the console, the reply shows as [Server].
        assertEquals(List.of("[Server] [CobbleMore] Removed 2 tags with prefix kanto_ from Erika"), run("cobblemore tag clear kanto Erika"));
        assertEquals(Set.of("kantox", "johto_badge_1"), player("Erika").method_5752());
    }

    @Test
    void zoneGeneratePrintsAZonesEntryForTheSelection() {
        run("join Sabrina", "op Sabrina");
        // subList(1, 2) skips pos1's confirmation and keeps the refusal, because pos2 is not set
        // yet.
        assertEquals(List.of("[Sabrina] Set both positions first with /cobblemore zone pos1 and pos2"),
            run("Sabrina: cobblemore zone pos1", "Sabrina: cobblemore zone generate gym kanto_badge_1 false").subList(1, 2));
        // Coordinates are floored to the block, so 12.7, 66, 5.2 becomes 12, 66, 5.
        assertEquals(List.of("[Sabrina] [CobbleMore] Zone pos2 set to 12, 66, 5"), run("tp Sabrina 12.7 66 5.2", "Sabrina: cobblemore zone pos2"));
        List<String> lines = run("Sabrina: cobblemore zone generate gym kanto_badge_1 false", "Sabrina: cobblemore zone generate back kanto_champion true Say \"no\" \\ go");
        assertEquals("[Sabrina] --- Zone JSON (click to copy) ---", lines.get(0));
        assertEquals("[Sabrina] --- Pushback is estimated. Adjust pushbackX/Y/Z as needed. ---", lines.get(2));
        JsonObject gym = JsonParser.parseString(lines.get(1).substring("[Sabrina] ".length())).getAsJsonObject();
        // pos1 was taken at the join position (0, 64, 0), and the max is pos2 plus 1, giving 13,
        // 67, 6. Pushback is the x centre (0 + 13) / 2 = 6.5, minY 64, and minZ − 3 = −3, just
        // outside the near side.
        assertEquals("{\"dimensionId\":\"minecraft:overworld\",\"name\":\"gym\",\"requiredTag\":\"kanto_badge_1\",\"blockIfHasTag\":false,"
            + "\"message\":\"\",\"minX\":0,\"minY\":64,\"minZ\":0,\"maxX\":13,\"maxY\":67,\"maxZ\":6,\"pushbackX\":6.5,\"pushbackY\":64.0,\"pushbackZ\":-3.0}",
            gym.toString());
        JsonObject back = JsonParser.parseString(lines.get(4).substring("[Sabrina] ".length())).getAsJsonObject();
        // The quotes and the backslash survive the JSON escaping.
        assertEquals("Say \"no\" \\ go", back.get("message").getAsString());
        // With blockIfHasTag true, the pushback moves to the far side: maxZ 6 + 3 = 9.
        assertEquals(9.0, back.get("pushbackZ").getAsDouble());
    }

    @Test
    void playersBelowLevelTwoCannotUseAdminCommands() {
        run("join Joey");
        // Without op, immune and poll results fail as incorrect arguments and legendary start as
        // unknown, and vote rejects 0 because its minimum is 1.
        assertEquals(List.of("[Joey] Incorrect argument for command", "[Joey] Incorrect argument for command",
            "[Joey] Unknown or incomplete command", "[Joey] Integer must not be less than 1, found 0"),
            run("Joey: cobblemore immune", "Joey: cobblemore poll results", "Joey: legendary start", "Joey: vote 0"));
        // For a non-op, completion shows only info.
        assertEquals(List.of("[Joey] (completions) info"), run("Joey: cobblemore ?"));
    }
}
