package com.zaltevio.grimstorage.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class DebugCommandTest {
    /**
     * Reports land in this folder under the game directory. run() empties it before every command.
     */
    private static final Path DIR = FMLPaths.GAMEDIR.get().resolve("grimstorage-debug");

    /** J21: /grimstorage debug writes the report of the network looked at, carried, or at the position given. */
    @Test
    void debugWritesNetworkReport() throws IOException {
        TestWorld w = network();
        List<String> report = run(w, w.player, "/grimstorage debug");
        // 0 65 3 is where network() puts the controller.
        assertTrue(report.contains("Controller: minecraft:overworld 0 65 3"), report.toString());
        assertTrue(report.contains("Blocks: 3  {grimstorage:network_controller=1, grimstorage:soul_drive=1, "
                + "grimstorage:soul_terminal=1}"), report.toString());
        // Matched by prefix, since the line may go on after the cell count.
        assertTrue(report.stream().anyMatch(l -> l.startsWith("Items: 0 / 4096 in 1 cells")), report.toString());
        assertTrue(report.contains("  grimstorage 1.0.0"), report.toString());

        // Sneak-using the controller binds the wireless terminal. Turned away (yaw 180), the
        // player can then reach the network only through the carried terminal.
        w.player.setShiftKeyDown(true);
        w.use(new BlockPos(0, 65, 3), Direction.NORTH, new ItemStack(Registration.WIRELESS_TERMINAL.get()));
        w.player.setShiftKeyDown(false);
        w.player.setYRot(180);
        assertTrue(run(w, w.player, "/grimstorage debug").contains("Controller: minecraft:overworld 0 65 3"));
        // With the inventory cleared, only the position argument finds the network, and that needs
        // permission level 2.
        w.player.getInventory().clearContent();
        w.player.setPermissionLevel(2);
        assertTrue(run(w, w.player, "/grimstorage debug 0 65 3").contains("Controller: minecraft:overworld 0 65 3"));
    }

    /** J21: no report for no network, for another player's private network, or by position without operator rights. */
    @Test
    void debugRefusals() throws IOException {
        TestWorld w = network();
        ServerPlayer alex = w.game.join("Alex");
        assertEquals("Access denied: this network belongs to Steve", refused(w, alex, "/grimstorage debug"));
        // Without level 2 the position form is not available to Alex, so the parser rejects the
        // command.
        assertTrue(refused(w, alex, "/grimstorage debug 0 65 3").startsWith("No command matches"));
        // Facing away and carrying no terminal, nothing is found.
        w.player.setYRot(180);
        assertEquals("No network there", refused(w, w.player, "/grimstorage debug"));
        w.player.setPermissionLevel(2);
        assertEquals("No network there", refused(w, w.player, "/grimstorage debug 5 65 5"));
    }

    /** A controller, a drive with a cell and a terminal at eye height, three blocks ahead of the player (who looks +z). */
    private static TestWorld network() {
        TestWorld w = new TestWorld();
        w.storage(new BlockPos(0, 65, 3));
        w.tick(2);
        return w;
    }

    /** Runs a command that writes no report; the chat line it sends. */
    private static String refused(TestWorld w, ServerPlayer player, String command) throws IOException {
        assertEquals(List.of(), run(w, player, command));
        return player.messages.get(player.messages.size() - 1).getString();
    }

    /** Runs the command with an empty report folder; the report it wrote, or none. */
    private static List<String> run(TestWorld w, ServerPlayer player, String command) throws IOException {
        // Old reports are deleted, so the single file listed afterwards is this command's.
        if (Files.isDirectory(DIR)) {
            try (Stream<Path> files = Files.list(DIR)) {
                for (Path f : files.toList()) Files.delete(f);
            }
        }
        int result = w.game.command(player, command);
        if (!Files.isDirectory(DIR)) return List.of();
        try (Stream<Path> files = Files.list(DIR)) {
            List<Path> written = files.toList();
            // The command's result equals the number of reports written: 1 on success, 0 on
            // refusal.
            assertEquals(result, written.size());
            return written.isEmpty() ? List.of() : Files.readAllLines(written.get(0));
        }
    }
}
