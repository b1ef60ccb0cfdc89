// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses, checks requirements, runs and completes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, Object> arguments = new HashMap<>();
        List<CommandNode<S>> nodes = new ArrayList<>(List.of(root));
        List<Integer> starts = new ArrayList<>(List.of(0));
        CommandSyntaxException exception = null;
        next:
        while (reader.canRead()) {
            int start = reader.getCursor();
            // The first child, in registration order, that parses is taken and never revisited;
            // Brigadier instead parses every relevant child and keeps the best result, so an
            // ambiguous tree can resolve differently here.
            for (CommandNode<S> child : nodes.get(nodes.size() - 1).getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                    }
                    if (value != null) arguments.put(child.getName(), value);
                    nodes.add(child);
                    starts.add(start);
                    if (reader.canRead()) reader.skip();
                    continue next;
                } catch (CommandSyntaxException e) {
                    if (!child.isLiteral()) exception = e;
                }
            }
            reader.setCursor(start);
            break;
        }
        return new ParseResults<>(new CommandContext<>(source, arguments), reader, nodes, starts, exception);
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        Command<S> command = parse.nodes.get(parse.nodes.size() - 1).getCommand();
        if (parse.reader.canRead() && parse.exception != null) throw parse.exception;
        if (parse.reader.canRead() || command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.reader);
        }
        return command.run(parse.context);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.reader.getString();
        int last = parse.nodes.size() - 1;
        // a token typed up to the end of the input, with no space after it, is still being completed
        boolean partial = !parse.reader.canRead() && last > 0 && !input.endsWith(" ");
        CommandNode<S> parent = parse.nodes.get(partial ? last - 1 : last);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, partial ? parse.starts.get(last) : parse.reader.getCursor());
        try {
            for (CommandNode<S> child : parent.getChildren()) {
                if (child.canUse(parse.context.getSource())) child.listSuggestions(parse.context, builder);
            }
        } catch (CommandSyntaxException ignored) {
            // an argument that can't suggest offers nothing
        }
        return builder.buildFuture();
    }
}
