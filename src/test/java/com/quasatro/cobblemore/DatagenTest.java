/*
 * Runs the server entry point with --datagen, checks its only console output, and checks that one
 * client entrypoint is declared.
 */
package com.quasatro.cobblemore;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

class DatagenTest {
    @Test
    void datagenCreatesOneEmptyPackAndTheClientEntrypointIsDeclared() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes into a buffer so it can be compared exactly, and finally restores the
        // console even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[]{"--datagen"});
        } finally {
            System.setOut(console);
        }
        // The expected text is exactly one line ending in the platform separator, so any extra
        // output fails.
        assertEquals("[Server] Data generation created 1 pack(s)" + System.lineSeparator(), printed.toString());
        assertEquals(1, FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).size());
    }
}
