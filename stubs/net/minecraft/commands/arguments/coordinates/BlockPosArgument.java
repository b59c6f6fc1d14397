// Stand-in for Minecraft's BlockPosArgument: only what Grim Storage calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three coordinates "x y z"; each may be {@code ~} or {@code ~n}, relative to the source's position. */
public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    /** Parsed coordinates, resolved against a source when the command runs. */
    public record Coordinates(Part x, Part y, Part z) {
        public BlockPos getBlockPos(CommandSourceStack source) {
            Vec3 at = source.getPosition();
            return new BlockPos(x.resolve(at.x), y.resolve(at.y), z.resolve(at.z));
        }
    }

    record Part(boolean relative, double value) {
        int resolve(double base) {
            return (int) Math.floor(relative ? base + value : value);
        }
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        // No loaded or world-height check here, unlike Minecraft, which throws for unloaded or
        // out-of-world positions.
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Part[] parts = new Part[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw fail(reader, start, "Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            String word = reader.readUnquotedString();
            // Local caret coordinates are not accepted here, unlike Minecraft.
            boolean relative = word.startsWith("~");
            String number = relative ? word.substring(1) : word;
            try {
                if (relative) parts[i] = new Part(true, number.isEmpty() ? 0 : Double.parseDouble(number));
                else parts[i] = new Part(false, Integer.parseInt(number));
            } catch (NumberFormatException e) {
                throw fail(reader, start, "Invalid coordinate '" + word + "'");
            }
        }
        return new Coordinates(parts[0], parts[1], parts[2]);
    }

    private static CommandSyntaxException fail(StringReader reader, int start, String message) {
        reader.setCursor(start);
        return new CommandSyntaxException(message);
    }
}
