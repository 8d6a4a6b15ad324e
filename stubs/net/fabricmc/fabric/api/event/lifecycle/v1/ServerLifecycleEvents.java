// Stand-in for Fabric API's ServerLifecycleEvents: SERVER_STOPPING fires as the server stops.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(handlers -> server ->
        handlers.forEach(handler -> handler.onServerStopping(server)));

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
