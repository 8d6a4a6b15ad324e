// Stand-in for Fabric API's ServerPlayConnectionEvents: JOIN fires when a player has connected.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(handlers -> (handler, sender, server) ->
        handlers.forEach(listener -> listener.onPlayReady(handler, sender, server)));

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }
}
