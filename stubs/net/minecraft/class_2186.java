// Stand-in for Minecraft's EntityArgumentType (class_2186) as a player argument: a player's name,
// resolved to an online player when the command runs.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9305() {
        return new class_2186();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9211().method_3760().method_14566(context.getArgument(name, String.class));
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public String parse(StringReader reader) {
        // Only a plain name is read here; Minecraft's player argument also takes selectors such as
        // @p, and uuids.
        return reader.readUnquotedString();
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return class_2172.method_9265(((class_2168) context.getSource()).method_9211().method_3760().method_14571().stream()
            .map(player -> player.method_5477().getString()).toList(), builder);
    }
}
