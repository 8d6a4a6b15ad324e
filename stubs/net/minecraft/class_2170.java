// Stand-in for Minecraft's CommandManager (class_2170): the dispatcher, with the vanilla commands the
// mod runs as text: reload, and execute in <dim> run place structure <id> <x> <y> <z>.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private static final ArgumentType<String> ID = StringReader::readWord;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        dispatcher.register(method_9247("reload")
            .requires(source -> source.method_9259(2))
            .executes(context -> {
                context.getSource().method_9226(() -> class_2561.method_43470("Reloading!"), true);
                // Reload here runs at once and reloads only what MinecraftServer.reload loads;
                // Minecraft reloads all data packs in the background after this message.
                context.getSource().method_9211().reload();
                return 1;
            }));
        // Only execute in <dim> run place structure exists here; every other execute form, valid
        // in Minecraft, fails to parse.
        dispatcher.register(method_9247("execute")
            .requires(source -> source.method_9259(2))
            .then(method_9247("in").then(method_9244("dimension", ID)
                .then(method_9247("run").then(method_9247("place").then(method_9247("structure")
                    .then(method_9244("structure", ID)
                        .then(method_9244("x", IntegerArgumentType.integer())
                            .then(method_9244("y", IntegerArgumentType.integer())
                                .then(method_9244("z", IntegerArgumentType.integer())
                                    .executes(class_2170::placeStructure)))))))))));
    }

    private static int placeStructure(CommandContext<class_2168> context) throws CommandSyntaxException {
        String dimension = context.getArgument("dimension", String.class);
        class_3218 world = context.getSource().method_9211().method_3847(
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimension)));
        if (world == null) throw new CommandSyntaxException("Unknown dimension '" + dimension + "'");
        String placed = "'" + context.getArgument("structure", String.class) + "' at "
            + IntegerArgumentType.getInteger(context, "x") + ", " + IntegerArgumentType.getInteger(context, "y") + ", "
            + IntegerArgumentType.getInteger(context, "z");
        // Placing only records this text; Minecraft generates the structure's blocks in the world.
        world.structures.add(placed);
        context.getSource().method_9226(() -> class_2561.method_43470("Generated structure " + placed + " in " + dimension), true);
        return 1;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /** Runs a command typed by a player or the console (a leading / is dropped); a failure is shown to the source. */
    public void method_44252(class_2168 source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException | RuntimeException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }
}
