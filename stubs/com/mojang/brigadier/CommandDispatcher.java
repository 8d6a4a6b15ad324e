// Stand-in for Brigadier's CommandDispatcher: registers command trees (merging literals of the same
// name, the first requirement kept), parses a command token by token, literals before arguments,
// skipping nodes whose requirement the source fails, runs it, and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), arguments, source);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments, S source)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
            return node.getCommand();
        }
        CommandSyntaxException error = null;
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : relevant(node, reader, source)) {
            reader.setCursor(start);
            Map<String, Object> branch = new HashMap<>(arguments);
            try {
                child.parse(reader, branch);
                if (reader.canRead()) {
                    if (reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                    }
                    reader.setCursor(reader.getCursor() + 1);
                }
                // The first branch that parses to a runnable command wins here; Brigadier parses
                // every relevant branch and keeps the best result, so with overlapping argument
                // types the chosen branch can differ.
                Command<S> command = parse(child, reader, branch, source);
                arguments.putAll(branch);
                return command;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        throw error != null ? error
            : new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
    }

    /** The children the source may use; a literal that matches the next word stands alone. */
    private List<ArgumentBuilder<S, ?>> relevant(ArgumentBuilder<S, ?> node, StringReader reader, S source) {
        List<ArgumentBuilder<S, ?>> candidates = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.matches(reader)) return List.of(child);
            } else {
                candidates.add(child);
            }
        }
        return candidates;
    }

    /** The completions for the last word of the input, from the nodes that the words before it reach. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        List<String> completions = new ArrayList<>();
        // Brigadier takes parse results and returns a future of Suggestions, sorted and without
        // duplicates; this stub returns a plain list in tree order with repeats kept.
        complete(root, new StringReader(input), new HashMap<>(), source, completions);
        return completions;
    }

    private void complete(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments, S source,
                          List<String> completions) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.getRemaining().indexOf(' ') < 0) {
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                SuggestionsBuilder builder = new SuggestionsBuilder(reader.getString(), start);
                completions.addAll(child.listSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
            }
            return;
        }
        for (ArgumentBuilder<S, ?> child : relevant(node, reader, source)) {
            reader.setCursor(start);
            Map<String, Object> branch = new HashMap<>(arguments);
            try {
                child.parse(reader, branch);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (reader.canRead() && reader.peek() == ' ') {
                reader.setCursor(reader.getCursor() + 1);
                complete(child, reader, branch, source, completions);
            }
        }
    }
}
