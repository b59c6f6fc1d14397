// Stand-in for brigadier's command tree node: literal and argument nodes in one small class.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A literal word (when {@code type} is null) or a typed argument, with its children, requirement and command. */
public class CommandNode<S> {
    private final String name;
    @Nullable private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement;
    @Nullable private Command<S> command;

    public CommandNode(String name, @Nullable ArgumentType<?> type, Predicate<S> requirement, @Nullable Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }

    public boolean isLiteral() { return type == null; }

    @Nullable
    public Command<S> getCommand() { return command; }

    public boolean canUse(S source) { return requirement.test(source); }

    @Nullable
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Children to try: literals before arguments. */
    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        children.values().stream().filter(CommandNode::isLiteral).forEach(out::add);
        children.values().stream().filter(c -> !c.isLiteral()).forEach(out::add);
        return out;
    }

    /** Adds a child; a child of the same name is merged into (its command and children are added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> here = children.get(node.name);
        if (here == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) here.command = node.command;
        here.requirement = node.requirement;
        node.children.values().forEach(here::addChild);
    }

    /** Reads this node's word or argument at the reader's cursor: the parsed value (the name for a literal). */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) return type.parse(reader);
        int start = reader.getCursor();
        if (!reader.readUnquotedString().equals(name)) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Expected '" + name + "' at position " + start);
        }
        return name;
    }
}
