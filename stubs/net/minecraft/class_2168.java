// Stand-in for Minecraft's ServerCommandSource (class_2168): a player or the console, with a
// permission level. Its feedback and errors go to the player, or to the console as [Server] lines.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        if (player != null) {
            player.method_43496(feedbackSupplier.get());
        } else {
            server.print("[Server] " + feedbackSupplier.get().getString());
        }
    }

    public void method_9213(class_2561 message) {
        method_9226(() -> message.method_27692(class_124.field_1061), false);
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
