/*
 * Starts the server with an empty config, a zones file and an old single-file config. It then
 * checks which files are written, kept or migrated, and that reload picks up edited zones and
 * replaces a broken legendary file. The old file's legendary section moves to legendary.json with
 * the missing keys filled from defaults, and the old file is renamed with .migrated.
 */
package com.quasatro.cobblemore;

import static com.quasatro.cobblemore.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigTest {
    @Test
    void startWritesDefaultsAndMigratesTheOldConfigAndReloadRereadsZones() throws Exception {
        start("config/cobblemore/config.json", "",
            "config/cobblemore/zones.json", zones(zone("minecraft:overworld", "surf", false, "", 1000, 0, 1000, 1010, 100, 1010, 990, 64, 990)),
            "config/cobblemore.json", "{\"legendaryEvent\": {\"intervalTicks\": 7000, \"legendaries\": [{\"structureId\": \"x:mew\", \"displayName\": \"Mew\"}]}}");

        // An empty file is rewritten with defaults; a present file and the parts the old file lacks stay.
        assertTrue(JsonParser.parseString(read("config/cobblemore/config.json")).getAsJsonObject().getAsJsonObject("regions").has("kanto"));
        // A zones file present at start is kept as written.
        assertTrue(read("config/cobblemore/zones.json").contains("\"minX\": 1000"));
        JsonObject legendary = JsonParser.parseString(read("config/cobblemore/legendary.json")).getAsJsonObject();
        assertEquals(7000, legendary.get("intervalTicks").getAsInt());
        // durationTicks, absent from the old file, takes its default of 36000.
        assertEquals(36000, legendary.get("durationTicks").getAsInt());
        assertEquals("[{\"structureId\":\"x:mew\",\"displayName\":\"Mew\"}]", legendary.get("legendaries").toString());
        assertFalse(Files.exists(Path.of("config/cobblemore.json")));
        assertTrue(Files.exists(Path.of("config/cobblemore.json.migrated")));

        write("config/cobblemore/zones.json", zones(zone("minecraft:overworld", "surf", false, "", 0, 60, 0, 2, 70, 2, 5, 64, 5)));
        // The new zone covers where Ash joins, yet the tick prints nothing because the edit is not
        // read until reload.
        assertEquals(List.of(), run("join Ash", "tick"));
        assertEquals(List.of("[Server] [CobbleMore] Config reloaded.",
            "[Ash] [CobbleMore] You lack the required badge to enter this area."), run("cobblemore reload", "tick"));
        // The zone's pushbackZ of 5 is where Ash is sent.
        assertEquals(5, player("Ash").method_23321());

        // A file left with a syntax error falls back to the defaults, as a missing one does.
        write("config/cobblemore/legendary.json", "{\"intervalTicks\": 7000,");
        assertEquals(List.of("[Server] [CobbleMore] Config reloaded."), run("cobblemore reload"));
        // 288000 is the default intervalTicks, so the broken file was replaced whole and not
        // partly read, since its own value was 7000.
        assertEquals(288000, JsonParser.parseString(read("config/cobblemore/legendary.json")).getAsJsonObject().get("intervalTicks").getAsInt());
    }
}
