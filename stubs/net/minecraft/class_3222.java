// Stand-in for Minecraft's ServerPlayerEntity (class_3222): name, offline-mode uuid, command tags,
// world and position, spawn point and permission level. Messages it receives are printed as
// [<name>] <text>.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class class_3222 {
    public final class_3244 field_13987 = new class_3244(this);
    private final MinecraftServer server;
    private final String name;
    private final Set<String> commandTags = new HashSet<>();
    private class_3218 world;
    private double x, y, z;
    private float yaw, pitch;
    public int permissionLevel;
    public class_5321<class_1937> spawnDimension = class_1937.field_25179;
    public class_2338 spawnPoint;

    public class_3222(MinecraftServer server, String name, class_3218 world, class_2338 pos) {
        this.server = server;
        this.name = name;
        method_48105(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, Set.of(), 0, 0);
    }

    /** The player after a respawn at the given place: tags, permission level and spawn point carried over. */
    public class_3222 respawn(class_3218 world, class_2338 pos) {
        class_3222 player = new class_3222(server, name, world, pos);
        player.commandTags.addAll(commandTags);
        player.permissionLevel = permissionLevel;
        player.spawnDimension = spawnDimension;
        player.spawnPoint = spawnPoint;
        return player;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public UUID method_5667() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public class_3218 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public void method_43496(class_2561 message) {
        server.print("[" + name + "] " + message.getString());
    }

    /**
     * The flags, which make coordinates relative in Minecraft, are ignored here.
     */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
        this.world = world;
        this.yaw = yaw;
        this.pitch = pitch;
        method_5859(x, y, z);
        return true;
    }

    public void method_5859(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_5707(class_243 pos) {
        return (x - pos.x()) * (x - pos.x()) + (y - pos.y()) * (y - pos.y()) + (z - pos.z()) * (z - pos.z());
    }

    /** A null position clears the spawn point: the player respawns at the overworld spawn. */
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) {
        // The angle, forced flag and sendMessage are ignored here; Minecraft stores the angle and
        // forced flag and, with sendMessage, tells the player the respawn point was set.
        this.spawnDimension = pos == null ? class_1937.field_25179 : dimension;
        this.spawnPoint = pos;
    }
}
