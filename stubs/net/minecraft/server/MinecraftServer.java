// Stand-in for Minecraft's dedicated server: the overworld plus the dimensions named at start, the
// players, the command tree built through CommandRegistrationCallback, ticks, respawns and the saved
// states. console() takes the console lines described in the README.
package net.minecraft.server;

import com.cobblemon.mod.common.command.OpenDialogueCommand;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MinecraftServer {
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w{1,16}): (.*)");

    public Consumer<String> out = System.out::println;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final Map<String, class_3222> knownPlayers = new HashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();

    public MinecraftServer(List<String> dimensionIds) {
        Path save = FabricLoader.getInstance().getGameDir().resolve("world");
        addWorld(class_1937.field_25179, save.resolve("data"));
        for (String id : dimensionIds) {
            class_2960 dimension = class_2960.method_60654(id);
            addWorld(class_5321.method_29179(class_7924.field_41223, dimension), save.resolve("dimensions/" + dimension.namespace() + "/" + dimension.path() + "/data"));
        }
        reload();
        // Callbacks get null registry access and environment here, where Fabric passes real ones,
        // and no SERVER_STARTING or SERVER_STARTED event fires, as it does on a real start.
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), null, null);
    }

    private void addWorld(class_5321<class_1937> key, Path dataDirectory) {
        worlds.put(key, new class_3218(this, key, new class_26(dataDirectory)));
    }

    private static class_5321<class_1937> key(String id) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2168 method_3739() {
        return new class_2168(this, null, 4);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public void print(String line) {
        out.accept(line);
    }

    /** Reloads the data packs' contents: the dialogues. */
    public void reload() {
        OpenDialogueCommand.load(FabricLoader.getInstance().getGameDir().resolve("datapacks"));
    }

    /** Handles one console line; false once the server has stopped. */
    public boolean console(String line) {
        line = line.strip();
        String[] words = line.split(" +");
        Matcher playerLine = PLAYER_LINE.matcher(line);
        try {
            if (playerLine.matches()) {
                class_3222 player = player(playerLine.group(1), true);
                command(new class_2168(this, player, player.permissionLevel), playerLine.group(2));
                return true;
            }
            switch (words[0]) {
                case "join" -> join(words[1]);
                // Leaving fires no DISCONNECT event here, unlike a real disconnect under Fabric.
                case "quit" -> playerManager.method_14571().remove(player(words[1], true));
                case "op" -> player(words[1], false).permissionLevel = 4;
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        // Only END_SERVER_TICK fires; START_SERVER_TICK and the world ticks, which
                        // Fabric and Minecraft run each tick, are skipped here.
                        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
                    }
                }
                case "tp", "spawnpoint" -> move(words);
                case "kill" -> kill(player(words[1], true));
                case "stop" -> {
                    stop();
                    return false;
                }
                case "" -> { }
                default -> command(method_3739(), line);
            }
        } catch (IllegalArgumentException e) {
            print("[Server] " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            print("[Server] Incomplete line: " + line);
        }
        return true;
    }

    private class_3222 player(String name, boolean online) {
        class_3222 player = online ? playerManager.method_14566(name) : knownPlayers.get(name);
        if (player == null) throw new IllegalArgumentException("No player was found");
        return player;
    }

    private void join(String name) {
        if (playerManager.method_14566(name) != null) throw new IllegalArgumentException(name + " is already online");
        class_3222 player = knownPlayers.computeIfAbsent(name, n -> new class_3222(this, n, method_30002(), method_30002().method_43126()));
        playerManager.method_14571().add(player);
        // Fabric passes a packet sender here, not null, and fires INIT before JOIN.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, this);
    }

    private void command(class_2168 source, String command) {
        if (!command.endsWith(" ?") && !command.equals("?")) {
            commandManager.method_44252(source, command);
            return;
        }
        String text = command.substring(command.startsWith("/") ? 1 : 0, command.length() - 1);
        try {
            List<String> completions = commandManager.method_9235().getCompletionSuggestions(text, source);
            source.method_9226(() -> class_2561.method_43470("(completions) " + String.join(" ", completions)), false);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** tp or spawnpoint <name> <x> <y> <z> [dimension]. */
    private void move(String[] words) {
        class_3222 player = player(words[1], true);
        double x = Double.parseDouble(words[2]), y = Double.parseDouble(words[3]), z = Double.parseDouble(words[4]);
        class_3218 world = words.length > 5 ? worlds.get(key(words[5])) : player.method_37908();
        if (world == null) throw new IllegalArgumentException("Unknown dimension '" + words[5] + "'");
        if (words[0].equals("tp")) {
            player.method_48105(world, x, y, z, Set.of(), player.method_36454(), player.method_36455());
        } else {
            player.method_26284(world.method_27983(), class_2338.method_49637(x, y, z), 0, true, false);
        }
    }

    private void kill(class_3222 player) {
        class_3218 world = player.spawnPoint == null ? null : worlds.get(player.spawnDimension);
        class_3222 respawned = world == null ? player.respawn(method_30002(), method_30002().method_43126())
            : player.respawn(world, player.spawnPoint);
        List<class_3222> online = playerManager.method_14571();
        online.set(online.indexOf(player), respawned);
        knownPlayers.put(player.method_5477().getString(), respawned);
        // Only AFTER_RESPAWN fires here; Fabric also fires COPY_FROM while the new player is
        // filled in.
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, respawned, false);
    }

    public void stop() {
        // Only SERVER_STOPPING fires here; SERVER_STOPPED, which Fabric fires after shutdown,
        // never does.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        worlds.values().forEach(world -> world.method_17983().method_125());
    }
}
