// Stand-in for brigadier's CommandDispatcher: only what Grim Storage and the host call.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Keeps the command tree and runs typed commands: words are separated by single spaces; at each node literal
 * children are tried before arguments, children whose requirement fails for the source are not seen, and the
 * node where the line ends must have a command.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() { return root; }

    /** Parses {@code input} (without a leading slash) and runs its command; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = walk(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node == root || node.getCommand() == null) throw new CommandSyntaxException("No command matches");
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace at position " + reader.getCursor());
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException first = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            Map<String, Object> args = new HashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Unexpected text at position " + reader.getCursor());
                }
                if (!child.isLiteral()) args.put(child.getName(), value);
                Command<S> found = walk(child, reader, source, args);
                arguments.putAll(args);
                return found;
            } catch (CommandSyntaxException e) {
                // a literal that is not the typed word says nothing; keep the first real parse error
                if (first == null && !(child.isLiteral() && reader.getCursor() == start)) first = e;
                reader.setCursor(start);
            }
        }
        throw first != null ? first : new CommandSyntaxException("No command matches at position " + start);
    }
}
