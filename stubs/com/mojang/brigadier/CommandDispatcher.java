// Stand-in for Brigadier's CommandDispatcher: registers literal trees and runs typed lines.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Walks the tree word by word; a node whose requirement fails is not seen at all. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Strips a leading slash here; Brigadier's dispatcher itself does not.
        StringReader reader = new StringReader(input.startsWith("/") ? input.substring(1) : input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> current = null;
        while (reader.canRead()) {
            reader.skipWhitespace();
            ArgumentBuilder<S, ?> matched = null;
            CommandSyntaxException failure = null;
            // Candidates are tried in the order they were registered and the first that parses
            // wins, so an argument added before a literal sibling takes the word; Brigadier
            // prefers a matching literal.
            for (ArgumentBuilder<S, ?> node : candidates) {
                if (!node.requirement.test(source)) {
                    continue;
                }
                int start = reader.getCursor();
                if (node.type == null) {
                    if (reader.readUnquotedString().equals(node.name)) {
                        matched = node;
                        break;
                    }
                } else {
                    try {
                        arguments.put(node.name, node.type.parse(reader));
                        matched = node;
                        break;
                    } catch (CommandSyntaxException exception) {
                        failure = exception;
                    }
                }
                reader.setCursor(start);
            }
            if (matched == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            current = matched;
            candidates = matched.children;
        }
        if (current == null || current.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return current.command.run(new CommandContext<>(source, arguments));
    }
}
