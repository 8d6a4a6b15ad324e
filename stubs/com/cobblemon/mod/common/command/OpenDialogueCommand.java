// Stand-in for Cobblemon's /opendialogue <id> <player> and its dialogue loader: dialogues are read
// from data/<ns>/dialogues/<path>.json in the mods' resources and in <game dir>/datapacks/*/, and a
// dialogue's lines and options are shown to the player as [<name>] (dialogue <id>) <text>.
package com.cobblemon.mod.common.command;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.LoggerFactory;

public class OpenDialogueCommand {
    private static final Map<String, JsonObject> DIALOGUES = new HashMap<>();

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("opendialogue")
            .requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("dialogue", StringReader::readWord)
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(context -> open(context.getArgument("dialogue", String.class),
                        class_2186.method_9315(context, "player"))))));
    }

    public static void load(Path datapacks) {
        DIALOGUES.clear();
        try {
            List<Path> roots = new ArrayList<>();
            for (URL url : Collections.list(OpenDialogueCommand.class.getClassLoader().getResources("data"))) {
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
            }
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> packs = Files.list(datapacks)) {
                    packs.forEach(pack -> roots.add(pack.resolve("data")));
                }
            }
            for (Path root : roots) {
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                        Path relative = root.relativize(file);
                        if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals("dialogues")) continue;
                        String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
                        String id = relative.getName(0) + ":" + path.substring(0, path.length() - ".json".length());
                        try {
                            DIALOGUES.put(id, JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                        } catch (RuntimeException e) {
                            LoggerFactory.getLogger("Cobblemon").error("Could not load dialogue {}: {}", id, e.getMessage());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int open(String id, class_3222 player) throws CommandSyntaxException {
        JsonObject dialogue = DIALOGUES.get(id);
        if (dialogue == null) throw new CommandSyntaxException("Unknown dialogue: " + id);
        String prefix = "(dialogue " + id + ") ";
        for (JsonElement element : dialogue.getAsJsonArray("pages")) {
            JsonObject page = element.getAsJsonObject();
            for (JsonElement line : page.getAsJsonArray("lines")) {
                // Each line and option goes to the player's chat as plain text here, while
                // Cobblemon sends the dialogue to the player's client, which shows it in its
                // dialogue screen with selectable options.
                player.method_43496(class_2561.method_43470(prefix + line.getAsString()));
            }
            JsonObject input = page.getAsJsonObject("input");
            if (input == null || !input.has("options")) continue;
            for (JsonElement option : input.getAsJsonArray("options")) {
                JsonObject choice = option.getAsJsonObject();
                player.method_43496(class_2561.method_43470(prefix + choice.get("value").getAsString() + ". " + choice.get("text").getAsString()));
            }
        }
        return 1;
    }
}
