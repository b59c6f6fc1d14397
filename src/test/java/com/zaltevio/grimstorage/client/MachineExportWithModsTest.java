/*
 * Checks the machine export command from start to finish. A test world is built and JeiStandIn is
 * started with the mod's JEI plugin before the command runs, and the old output file is removed.
 * Then the command is run as the player and the first entry of the written JSON is parsed back.
 */
package com.zaltevio.grimstorage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.compat.jei.GrimJeiPlugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import mezz.jei.api.runtime.JeiStandIn;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class MachineExportWithModsTest {
    /** J23: /grimstorage_export_machines writes each JEI catalyst machine with its recipe types to the file. */
    @Test
    void exportWritesMachinesFile() throws IOException {
        TestWorld w = new TestWorld();
        JeiStandIn.start(new GrimJeiPlugin());
        Path out = Minecraft.getInstance().gameDirectory.toPath().resolve("grimstorage_export/grimstorage_machines.json");
        // Deleting first means the read below can only find a file that this run of the command
        // wrote.
        Files.deleteIfExists(out);
        // The command must report 1 for the export to count as done; the file is read only after
        // that.
        assertEquals(1, w.game.command(w.player, "/grimstorage_export_machines"));
        JsonObject entry = JsonParser.parseString(Files.readString(out)).getAsJsonObject()
                .getAsJsonArray("entries").get(0).getAsJsonObject();
        // Only index 0 of each array is checked, so the soul infuser must be the first machine in
        // the first entry and infusing its first recipe type.
        assertEquals("grimstorage:soul_infuser", entry.getAsJsonArray("machines").get(0).getAsString());
        assertEquals("grimstorage:infusing", entry.getAsJsonArray("recipe_types").get(0).getAsString());
    }
}
