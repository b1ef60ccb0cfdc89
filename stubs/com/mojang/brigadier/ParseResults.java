// Stand-in for Brigadier's ParseResults: how far a typed command matched the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

/**
 * Only getReader is public here; Brigadier's class also exposes getContext and getExceptions.
 */
public class ParseResults<S> {
    final CommandContext<S> context;
    final StringReader reader;
    final List<CommandNode<S>> nodes;
    final List<Integer> starts;
    final CommandSyntaxException exception;

    ParseResults(CommandContext<S> context, StringReader reader, List<CommandNode<S>> nodes, List<Integer> starts,
                 CommandSyntaxException exception) {
        this.context = context;
        this.reader = reader;
        this.nodes = nodes;
        this.starts = starts;
        this.exception = exception;
    }

    public StringReader getReader() {
        return reader;
    }
}
