/*
 * Loads the mod's settings from three JSON files in a cobblemore folder under the Fabric config
 * directory and keeps the results in static fields. When a file is absent, empty or unparseable,
 * defaults are built and written in its place. config.json maps onto this class itself (the
 * welcome flag and the named regions), while the zone list and the legendary-event settings live
 * apart in zones.json and legendary.json. Each static getter calls load() when its own field is
 * still null, and one load() fills all three fields. A flat cobblemore.json found beside the
 * folder is split into the three files and renamed before the zone and legendary files are read.
 */
package com.quasatro.cobblemore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CobbleMoreConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("CobbleMore");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Filled by load() in the same call that fills zones and legendary, so whichever getter runs
     * first loads all three.
     */
    private static CobbleMoreConfig INSTANCE;
    private static List<ZoneConfig> zones;
    private static LegendaryConfig legendary;

    public boolean welcomeDialogueEnabled = false;
    /**
     * Gson builds this class through the no-argument constructor, so the four seeded regions
     * survive only when config.json has no regions key; a regions object in the file replaces the
     * whole map rather than merging with it.
     */
    public Map<String, RegionConfig> regions = new HashMap<>();

    /**
     * One teleport destination per region: a dimension id plus a position and facing. The default
     * point is the centre of block 0,0 at height 100.
     */
    public static class RegionConfig {
        public boolean enabled = true;
        public String dimensionId = "";
        public double spawnX = 0.5, spawnY = 100.0, spawnZ = 0.5;
        public float spawnYaw = 0f, spawnPitch = 0f;

        public RegionConfig() {}

        public RegionConfig(boolean enabled, String dimensionId,
                            double spawnX, double spawnY, double spawnZ,
                            float spawnYaw, float spawnPitch) {
            this.enabled = enabled;
            this.dimensionId = dimensionId;
            this.spawnX = spawnX;
            this.spawnY = spawnY;
            this.spawnZ = spawnZ;
            this.spawnYaw = spawnYaw;
            this.spawnPitch = spawnPitch;
        }
    }

    /**
     * Gives zones.json a top-level object holding a single zones array, the shape that both load()
     * and the migration write.
     */
    public static class ZonesConfig {
        public List<ZoneConfig> zones = new ArrayList<>();
    }

    /**
     * Plain data read as given from zones.json; any numeric field absent from the file stays 0 and
     * any string stays empty.
     */
    public static class ZoneConfig {
        public String dimensionId = "";
        public String name = "";
        public String requiredTag = "";
        public boolean blockIfHasTag = false;
        public String message = "";
        public double minX, minY, minZ;
        public double maxX, maxY, maxZ;
        public double pushbackX, pushbackY, pushbackZ;
    }

    /**
     * Pairs the structure id that triggerEvent passes to the place structure command with the name
     * shown in the event announcements.
     */
    public static class LegendaryEntry {
        public String structureId = "";
        public String displayName = "";

        public LegendaryEntry() {}
        public LegendaryEntry(String structureId, String displayName) {
            this.structureId = structureId;
            this.displayName = displayName;
        }
    }

    /**
     * Timing, search area and realm settings for the legendary event. At the usual 20 server ticks
     * a second, the defaults give an event every 288000 / 20 = 14400 s (4 hours), lasting 36000 /
     * 20 = 1800 s (30 minutes).
     */
    public static class LegendaryConfig {
        public int intervalTicks = 288000;
        public int durationTicks = 36000;
        public String portalBlock = "minecraft:lodestone";
        /**
         * Inclusive bounds for the random overworld portal column. triggerEvent adds 1 to each max
         * before calling nextInt, so each max must be at least its min or nextInt throws.
         */
        public int minX = -5000, maxX = 5000;
        public int minZ = -5000, maxZ = 5000;
        public String legendaryDimensionId = "cobblemore:legendary_realm";
        /**
         * Origin of the structure in the realm. Players arrive at X + 0.5, Y + 2, Z + 10.5 from
         * it, and a 5 by 5 square of chunks around it is forced while an event runs.
         */
        public int realmStructureX = 0;
        public int realmStructureY = 64;
        public int realmStructureZ = 0;
        /**
         * Entry distance in blocks from the portal block's centre; checkPortalProximity squares it
         * once, so the default 4.0 becomes a threshold of 16.
         */
        public double portalRadius = 4.0;

        public List<LegendaryEntry> legendaries = new ArrayList<>();

        /**
         * Gson runs this constructor before filling fields, so the twelve default entries stay
         * only when legendary.json has no legendaries key; an array in the file replaces them
         * entirely.
         */
        public LegendaryConfig() {
            legendaries.add(new LegendaryEntry(
                    "cobbleverse:legendary/articuno", "Articuno"));
            legendaries.add(new LegendaryEntry(
                    "cobbleverse:legendary/zapdos", "Zapdos"));
            legendaries.add(new LegendaryEntry(
                    "cobbleverse:legendary/moltres", "Moltres"));
            legendaries.add(new LegendaryEntry(
                    "cobbleverse:legendary/groudon", "Groudon"));
            legendaries.add(new LegendaryEntry(
                    "cobbleverse:legendary/kyogre", "Kyogre"));
            legendaries.add(new LegendaryEntry(
                    "cobbleverse:legendary/regirock", "Regirock"));
            legendaries.add(new LegendaryEntry(
                    "cobbleverse:legendary/regice", "Regice"));
            legendaries.add(new LegendaryEntry(
                    "cobbleverse:legendary/registeel", "Registeel"));
            legendaries.add(new LegendaryEntry(
                    "legendarymonuments:firescourge_shrine", "Firescourge Shrine"));
            legendaries.add(new LegendaryEntry(
                    "legendarymonuments:grasswither_shrine", "Grasswither Shrine"));
            legendaries.add(new LegendaryEntry(
                    "legendarymonuments:icerend_shrine", "Icerend Shrine"));
            legendaries.add(new LegendaryEntry(
                    "legendarymonuments:groundblight_shrine", "Groundblight Shrine"));
        }
    }

    /**
     * Each default region points at a same-named dimension in the cobblemore namespace, with the
     * default spawn point and facing.
     */
    public CobbleMoreConfig() {
        regions.put("kanto", new RegionConfig(true, "cobblemore:kanto", 0.5, 100, 0.5, 0f, 0f));
        regions.put("johto", new RegionConfig(true, "cobblemore:johto", 0.5, 100, 0.5, 0f, 0f));
        regions.put("hoenn", new RegionConfig(true, "cobblemore:hoenn", 0.5, 100, 0.5, 0f, 0f));
        regions.put("sinnoh", new RegionConfig(true, "cobblemore:sinnoh", 0.5, 100, 0.5, 0f, 0f));
    }

    /**
     * The first call reads or creates all three files through load(); later calls return the
     * cached object.
     */
    public static CobbleMoreConfig getInstance() {
        if (INSTANCE == null) load();
        return INSTANCE;
    }

    public static List<ZoneConfig> getZones() {
        if (zones == null) load();
        return zones;
    }

    public static LegendaryConfig getLegendary() {
        if (legendary == null) load();
        return legendary;
    }

    /**
     * Left null, so Gson's default output leaves it out of config.json; getLegendaryEvent below
     * returns the static value from legendary.json instead.
     */
    public LegendaryConfig legendaryEvent = null;

    public LegendaryConfig getLegendaryEvent() {
        return getLegendary();
    }

    /**
     * Resolves to the cobblemore folder inside the Fabric config directory, where all three JSON
     * files are kept.
     */
    private static Path configDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemore");
    }

    /**
     * Rereads every file on each call and replaces all three statics with new objects; callers
     * that kept older references still see the old values.
     */
    public static CobbleMoreConfig load() {
        Path dir = configDir();
        // A failure here is only logged: the reads that follow find no files and return null, the
        // saves log their own errors, and the defaults are still used in memory.
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("Failed to create config directory", e);
        }

        // Load main config
        INSTANCE = loadFile(dir.resolve("config.json"), CobbleMoreConfig.class);
        // Null covers a missing file, an empty one and one that failed to parse; in each case the
        // defaults are written to the path, so a malformed config.json is overwritten by them.
        if (INSTANCE == null) {
            INSTANCE = new CobbleMoreConfig();
            saveFile(dir.resolve("config.json"), INSTANCE);
            LOGGER.info("Created default cobblemore/config.json");
        }

        // Migrate a single-file cobblemore.json into the cobblemore/ folder
        Path oldConfig = FabricLoader.getInstance().getConfigDir().resolve("cobblemore.json");
        // Runs on each load while the flat file is still present; the rename at the end stops it
        // from repeating. Any exception skips the rename, leaves the old file in place and is only
        // logged, so the migration runs again on the next load.
        if (Files.exists(oldConfig)) {
            LOGGER.info("Found old cobblemore.json - migrating to cobblemore/ folder");
            try {
                OldConfig old = loadFile(oldConfig, OldConfig.class);
                if (old != null) {
                    // Absent or empty sections are skipped. The zones.json and legendary.json
                    // written here overwrite any existing files and are read back by the steps
                    // below.
                    if (old.zones != null && !old.zones.isEmpty()) {
                        ZonesConfig zc = new ZonesConfig();
                        zc.zones = old.zones;
                        saveFile(dir.resolve("zones.json"), zc);
                    }
                    if (old.legendaryEvent != null) {
                        saveFile(dir.resolve("legendary.json"), old.legendaryEvent);
                    }
                    if (old.regions != null && !old.regions.isEmpty()) {
                        // Replaces the map in the INSTANCE already loaded above and rewrites
                        // config.json so the migrated regions persist.
                        INSTANCE.regions = old.regions;
                        saveFile(dir.resolve("config.json"), INSTANCE);
                    }
                }
                // Files.move without a replace option throws if cobblemore.json.migrated already
                // exists; the files saved above stay written, but the old file remains and is
                // migrated again next load.
                Files.move(oldConfig, oldConfig.resolveSibling("cobblemore.json.migrated"));
                LOGGER.info("Migration complete - old config renamed to cobblemore.json.migrated");
            } catch (Exception e) {
                LOGGER.error("Failed to migrate old config", e);
            }
        }

        // Load zones
        ZonesConfig zc = loadFile(dir.resolve("zones.json"), ZonesConfig.class);
        // Same fallback as config.json: a missing, empty or unparseable zones.json becomes an
        // empty zone list that is written to disk.
        if (zc == null) {
            zc = new ZonesConfig();
            saveFile(dir.resolve("zones.json"), zc);
            LOGGER.info("Created default cobblemore/zones.json");
        }
        zones = zc.zones;

        // Load legendary
        legendary = loadFile(dir.resolve("legendary.json"), LegendaryConfig.class);
        // A missing or unreadable legendary.json is replaced by the defaults, including the twelve
        // entries.
        if (legendary == null) {
            legendary = new LegendaryConfig();
            saveFile(dir.resolve("legendary.json"), legendary);
            LOGGER.info("Created default cobblemore/legendary.json");
        }

        LOGGER.info("CobbleMore config loaded ({} regions, {} zones, {} legendaries)",
            INSTANCE.regions.size(), zones.size(), legendary.legendaries.size());
        return INSTANCE;
    }

    /**
     * Returns null for an absent file, a read or parse error, or a file with no JSON content;
     * every caller treats null as a signal to use defaults. Fields missing from the JSON keep the
     * values set by the type's no-argument constructor.
     */
    private static <T> T loadFile(Path path, Class<T> clazz) {
        if (!Files.exists(path)) return null;
        try (Reader reader = Files.newBufferedReader(path)) {
            return GSON.fromJson(reader, clazz);
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to read {}", path.getFileName(), e);
            return null;
        }
    }

    /**
     * Creates or truncates the file and writes pretty-printed JSON. Failures are only logged, so
     * callers carry on with the in-memory object.
     */
    private static void saveFile(Path path, Object obj) {
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(obj, writer);
        } catch (IOException e) {
            LOGGER.error("Failed to save {}", path.getFileName(), e);
        }
    }

    // Old flat config for migration
    private static class OldConfig {
        /**
         * Field names match the keys of the flat cobblemore.json, so Gson fills them directly;
         * keys absent from that file leave their fields null, which the migration checks before
         * writing each part.
         */
        public Map<String, RegionConfig> regions;
        public List<ZoneConfig> zones;
        public LegendaryConfig legendaryEvent;
    }
}
