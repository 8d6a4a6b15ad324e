// Stand-in for Brigadier's LiteralArgumentBuilder: a fixed word of a command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public String getName() {
        return literal;
    }

    public boolean matches(StringReader reader) {
        String rest = reader.getRemaining();
        return rest.startsWith(literal) && (rest.length() == literal.length() || rest.charAt(literal.length()) == ' ');
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!matches(reader)) throw new CommandSyntaxException("Unknown or incomplete command");
        reader.setCursor(reader.getCursor() + literal.length());
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Case-sensitive here; Brigadier lower-cases both sides, so Op would still suggest op
        // there.
        if (literal.startsWith(builder.getRemaining())) builder.suggest(literal);
        return builder.buildFuture();
    }
}
