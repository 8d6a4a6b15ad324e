// Stand-in for Fabric API's ServerPlayerEvents: AFTER_RESPAWN fires once a player has respawned.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;

public final class ServerPlayerEvents {
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>(handlers -> (oldPlayer, newPlayer, alive) ->
        handlers.forEach(handler -> handler.afterRespawn(oldPlayer, newPlayer, alive)));

    @FunctionalInterface
    public interface AfterRespawn {
        void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive);
    }
}
