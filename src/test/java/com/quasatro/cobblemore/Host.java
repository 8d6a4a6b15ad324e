package com.quasatro.cobblemore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Runs the mod in the stand-in server the way its console does, in the tests' game dir. Each test
 * class runs in a JVM of its own and starts the server once.
 */
final class Host {
    static final String DIMENSIONS = "cobblemore:kanto cobblemore:kanto_league cobblemore:unova_league cobblemore:legendary_realm";
    static final List<String> out = new ArrayList<>();
    static MinecraftServer server;

    /** Starts the server in an emptied game dir that holds the given files: path, text, path, text... */
    static void start(String... files) throws IOException {
        for (String folder : List.of("config", "world", "datapacks")) {
            if (!Files.exists(Path.of(folder))) continue;
            try (Stream<Path> paths = Files.walk(Path.of(folder))) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
            }
        }
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        server = Main.start(List.of(DIMENSIONS.split(" ")));
        server.out = out::add;
    }

    /** Runs console lines and returns what they printed. */
    static List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) server.console(line);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** Runs console lines in a new server process on the same game dir, as after a restart. */
    static List<String> restart(String dimensions, String... lines) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(List.of(dimensions.split(" ")));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().write(String.join("\n", lines).getBytes());
        process.getOutputStream().close();
        return new String(process.getInputStream().readAllBytes()).lines().toList();
    }

    /** A zones.json of the given zones. */
    static String zones(String... zones) {
        return "{\"zones\": [" + String.join(", ", zones) + "]}";
    }

    /** A zone; box holds minX, minY, minZ, maxX, maxY, maxZ, pushbackX, pushbackY, pushbackZ. */
    static String zone(String dimension, String tag, boolean blockIfHasTag, String message, int... box) {
        StringBuilder zone = new StringBuilder("{\"dimensionId\": \"" + dimension + "\", \"requiredTag\": \"" + tag
            + "\", \"blockIfHasTag\": " + blockIfHasTag + ", \"message\": \"" + message + "\"");
        String[] keys = {"minX", "minY", "minZ", "maxX", "maxY", "maxZ", "pushbackX", "pushbackY", "pushbackZ"};
        for (int i = 0; i < keys.length; i++) zone.append(", \"").append(keys[i]).append("\": ").append(box[i]);
        return zone.append("}").toString();
    }

    static class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    /** The player's world id and x, y, z. */
    static List<Object> at(String name) {
        class_3222 player = player(name);
        return List.of(player.method_37908().method_27983().method_29177().toString(),
            player.method_23317(), player.method_23318(), player.method_23321());
    }

    static class_3218 world(String id) {
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id)));
    }

    static String read(String path) throws IOException {
        return Files.readString(Path.of(path));
    }

    static void write(String path, String text) throws IOException {
        Files.createDirectories(Path.of(path).toAbsolutePath().getParent());
        Files.writeString(Path.of(path), text);
    }
}
