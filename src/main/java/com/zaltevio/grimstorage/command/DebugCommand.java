/*
 * Builds a plain-text diagnostic report for one storage network and saves it under the game
 * directory. The no-argument form picks the network from the block the player looks at, or else
 * from a carried terminal, and requires that the player is allowed into it. The positional form
 * needs gamemaster permission and skips the access check. Both forms end in write, which gathers
 * the version header, network dump, recent notes and mod list, then writes a timestamped file and
 * replies with its relative path.
 */
package com.zaltevio.grimstorage.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.zaltevio.grimstorage.GrimStorage;
import com.zaltevio.grimstorage.item.WirelessTerminalItem;
import com.zaltevio.grimstorage.storage.DebugLog;
import com.zaltevio.grimstorage.storage.NetworkManager;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Writes a diagnostic report for the network you are looking at, the one your carried terminal
 * reaches, or the one at a given position, into a file under the game directory: mod version, game
 * and loader versions, network contents, recent notes and the mod list.
 *
 * <p>Use: look at your controller and run {@code /grimstorage debug}, or stand holding a terminal.
 */
public final class DebugCommand {

    private DebugCommand() {
    }

    /**
     * Event hook; it hands the dispatcher to the overload below, which holds the actual command
     * tree.
     */
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // The pos argument uses getLoadedBlockPos, so an unloaded position fails the command
        // before report runs; the bare debug literal runs fromPlayer instead.
        d.register(Commands.literal("grimstorage")
                .then(Commands.literal("debug")
                        .executes(DebugCommand::fromPlayer)
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(c -> report(c.getSource(),
                                        c.getSource().getLevel(),
                                        BlockPosArgument.getLoadedBlockPos(c, "pos"))))));
    }

    /** No argument: the network you are looking at, or carrying. */
    private static int fromPlayer(CommandContext<CommandSourceStack> c) {
        CommandSourceStack src = c.getSource();
        // Only a player can aim or carry a terminal, so the console and other entities are refused
        // here.
        if (!(src.getEntity() instanceof ServerPlayer p)) {
            src.sendFailure(Component.translatable("command.grimstorage.debug.where"));
            return 0;
        }
        BlockPos look = lookedAt(p);
        // The looked-at block wins over a carried terminal; the terminal is tried only when the
        // ray hits nothing or a block that belongs to no network.
        StorageNetwork network = look == null ? null : NetworkManager.getAny(p.serverLevel(), look);
        if (network == null) {
            network = WirelessTerminalItem.findCarried(p);
        }
        if (network == null) {
            src.sendFailure(Component.translatable("command.grimstorage.debug.none"));
            return 0;
        }
        if (!network.allows(p)) {
            // Don't write another player's network into your own file.
            src.sendFailure(Component.translatable("message.grimstorage.access.denied", network.ownerName()));
            return 0;
        }
        return write(src, network);
    }

    private static int report(CommandSourceStack src, ServerLevel level, BlockPos pos) {
        StorageNetwork network = NetworkManager.getAny(level, pos);
        if (network == null) {
            src.sendFailure(Component.translatable("command.grimstorage.debug.none"));
            return 0;
        }
        return write(src, network);
    }

    @Nullable
    private static BlockPos lookedAt(ServerPlayer p) {
        Vec3 eye = p.getEyePosition();
        // The ray reaches 8 blocks along the view vector; OUTLINE uses the blocks' outline shapes,
        // and Fluid.NONE lets the player aim through water.
        Vec3 end = eye.add(p.getViewVector(1.0F).scale(8));
        BlockHitResult hit = p.level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, p));
        // Any miss yields null, which fromPlayer treats as "look elsewhere".
        return hit.getType() == HitResult.Type.BLOCK ? hit.getBlockPos() : null;
    }

    private static int write(CommandSourceStack src, StorageNetwork network) {
        List<String> lines = new ArrayList<>();
        // Falls back to "?" when the mod container is not found, so the header line is always
        // written.
        String version = ModList.get().getModContainerById(GrimStorage.MODID)
                .map(m -> m.getModInfo().getVersion().toString()).orElse("?");
        lines.add("Grim Storage Industries " + version + " debug report");
        lines.add("Made " + LocalDateTime.now() + " by " + src.getTextName());
        lines.add("Minecraft " + SharedConstants.getCurrentVersion().getName()
                + ", NeoForge " + ModList.get().getModContainerById("neoforge")
                .map(m -> m.getModInfo().getVersion().toString()).orElse("?"));
        lines.add("");
        lines.add("== Network");
        // A failing network dump still produces a file, with the exception text in place of the
        // missing section.
        try {
            lines.addAll(network.debugReport());
        } catch (RuntimeException e) {
            lines.add("(could not read all of it: " + e + ")");
        }
        lines.add("");
        lines.add("== Recent notes (newest last)");
        List<String> notes = DebugLog.lines();
        // An empty log gets a "(none)" placeholder so the section is never blank.
        lines.addAll(notes.isEmpty() ? List.of("(none)") : notes);
        lines.add("");
        lines.add("== Mods (" + ModList.get().size() + ")");
        ModList.get().getSortedMods().forEach(m -> lines.add("  " + m.getModId() + " " + m.getModInfo().getVersion()));

        Path dir = FMLPaths.GAMEDIR.get().resolve("grimstorage-debug");
        // The stamp has whole-second precision, so two reports in the same second share a name,
        // and Files.write without options replaces the earlier file.
        Path file = dir.resolve("network-" + LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".txt");
        try {
            // createDirectories does nothing when the folder already exists, so only the first
            // report creates it.
            Files.createDirectories(dir);
            Files.write(file, lines);
        } catch (Exception e) {
            GrimStorage.LOGGER.error("Could not write the debug report", e);
            src.sendFailure(Component.translatable("command.grimstorage.debug.failed", e.getMessage()));
            return 0;
        }
        // The reply shows the path relative to the game directory, for example
        // grimstorage-debug/network-<stamp>.txt, underlined with hover text.
        Path shown = FMLPaths.GAMEDIR.get().relativize(file);
        Component link = Component.literal(shown.toString())
                .withStyle(s -> s.withColor(ChatFormatting.AQUA).withUnderlined(true)
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("command.grimstorage.debug.open"))));
        // Passing false keeps the success message from being broadcast to other operators;
        // returning 1 marks one successful run.
        src.sendSuccess(() -> Component.translatable("command.grimstorage.debug.done", link), false);
        return 1;
    }
}
