// Stand-in for Minecraft's dedicated server main: the Fabric loader creates the "main" entrypoints,
// the server starts with the overworld plus the dimension ids given as arguments, and console lines
// are read from standard input until stop or its end. With --datagen the "fabric-datagen"
// entrypoints run instead.
package net.minecraft.server;

import com.cobblemon.mod.common.command.OpenDialogueCommand;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Main {
    public static void main(String[] args) throws IOException {
        List<String> arguments = new ArrayList<>(List.of(args));
        if (arguments.remove("--datagen")) {
            FabricDataGenerator generator = new FabricDataGenerator();
            FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)
                .forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
            System.out.println("[Server] Data generation created " + generator.packs.size() + " pack(s)");
            return;
        }
        MinecraftServer server = start(arguments);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!server.console(line)) return;
        }
        server.stop();
    }

    public static MinecraftServer start(List<String> dimensionIds) {
        // Cobblemon registers its commands as a mod of its own would.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> OpenDialogueCommand.register(dispatcher));
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        return new MinecraftServer(dimensionIds);
    }
}
