/*
 * Declares the client-side Fabric entry point, whose initializer currently does nothing.
 */
package com.quasatro.cobblemore.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class CobblemoreClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
    }
}
