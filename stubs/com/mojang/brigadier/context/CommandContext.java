// Stand-in for brigadier's CommandContext: only what Grim Storage calls.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source a command runs for and the arguments parsed from its line. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> type) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("The command has no argument '" + name + "'");
        if (!type.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is a " + v.getClass().getSimpleName());
        return type.cast(v);
    }
}
