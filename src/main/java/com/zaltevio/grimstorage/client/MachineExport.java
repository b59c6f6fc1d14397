/*
 * Registers a client command that reads JEI's runtime and groups block-item catalysts by block id.
 * For each recipe category whose type id is a registered recipe type other than vanilla crafting,
 * it collects the recipe type ids. The sorted TreeMap and TreeSet give a stable order for the
 * pretty-printed JSON written under the game directory. The command result is the number of
 * machines written, or 0 when JEI is absent or the write fails.
 */
package com.zaltevio.grimstorage.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.context.CommandContext;
import com.zaltevio.grimstorage.GrimStorage;
import com.zaltevio.grimstorage.compat.jei.GrimJeiPlugin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import mezz.jei.api.recipe.IRecipeManager;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Client command /grimstorage_export_machines: walks JEI's recipe categories and writes a JSON file
 * mapping every machine (a block item catalyst) to the recipe types it is a catalyst for.
 * Needs JEI to have loaded in this session.
 */
public final class MachineExport {
    /**
     * The vanilla crafting type id, excluded from the export.
     */
    private static final ResourceLocation CRAFTING = ResourceLocation.withDefaultNamespace("crafting");

    private MachineExport() {}

    /**
     * The command takes no arguments and runs export directly.
     */
    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("grimstorage_export_machines")
                .executes(MachineExport::export));
    }

    private static int export(CommandContext<CommandSourceStack> c) {
        CommandSourceStack src = c.getSource();
        // Both the mod must be loaded and GrimJeiPlugin.runtime must be set; returning 0 marks the
        // command as failed.
        if (!ModList.get().isLoaded("jei") || GrimJeiPlugin.runtime == null) {
            src.sendFailure(Component.literal("Export needs JEI running: install JEI and wait for it to load, then run this again."));
            return 0;
        }

        // machine -> recipe-type ids; only registered recipe types, vanilla crafting is left out
        Map<ResourceLocation, TreeSet<String>> byBlock = new TreeMap<>();
        IRecipeManager jei = GrimJeiPlugin.runtime.getRecipeManager();
        // includeHidden makes hidden categories, and below hidden catalysts, count as well.
        jei.createRecipeCategoryLookup().includeHidden().get().forEach(category -> {
            ResourceLocation type = category.getRecipeType().getUid();
            // Skips categories whose id is not in the recipe type registry, and vanilla crafting.
            if (!BuiltInRegistries.RECIPE_TYPE.containsKey(type) || type.equals(CRAFTING)) return;
            jei.createRecipeCatalystLookup(category.getRecipeType()).includeHidden().getItemStack()
                    .forEach(stack -> {
                        Item item = stack.getItem();
                        // Catalysts that are not block items are ignored, since entries are keyed
                        // by block id.
                        if (item instanceof BlockItem blockItem) {
                            ResourceLocation block = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
                            // The TreeSet drops duplicates, so a block listed twice as catalyst
                            // for one type is recorded once.
                            byBlock.computeIfAbsent(block, k -> new TreeSet<>()).add(type.toString());
                        }
                    });
        });

        // one entry per machine with its recipe types
        JsonArray entries = new JsonArray();
        // Counts block-to-type pairs: a block with two types plus another with one gives 3 links.
        int links = 0;
        for (Map.Entry<ResourceLocation, TreeSet<String>> e : byBlock.entrySet()) {
            JsonObject entry = new JsonObject();
            JsonArray machines = new JsonArray();
            // Each entry here holds a single-element machines array with the block id.
            machines.add(e.getKey().toString());
            entry.add("machines", machines);
            JsonArray types = new JsonArray();
            e.getValue().forEach(types::add);
            entry.add("recipe_types", types);
            entries.add(entry);
            links += e.getValue().size();
        }
        JsonObject root = new JsonObject();
        root.add("entries", entries);

        // Writes to <gameDirectory>/grimstorage_export/grimstorage_machines.json;
        // Files.writeString with default options replaces any earlier file.
        Path out = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("grimstorage_export").resolve("grimstorage_machines.json");
        try {
            // createDirectories does not fail if the folder already exists.
            Files.createDirectories(out.getParent());
            Files.writeString(out, new GsonBuilder().setPrettyPrinting().create().toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // On an IOException the error is both logged and sent to the player, and the command
            // returns 0.
            GrimStorage.LOGGER.warn("Could not write the machine export", ex);
            src.sendFailure(Component.literal("Could not write the machine export: " + ex.getMessage()));
            return 0;
        }

        // Copied into final locals because the sendSuccess lambda cannot capture the mutated links
        // counter.
        final int machines = byBlock.size(), recipeLinks = links;
        src.sendSuccess(() -> Component.literal("Wrote " + machines + " machines (" + recipeLinks
                + " recipe links) to " + out + ". Put it in a datapack at data/grimstorage/grimstorage_machines/ to use it."), false);
        // With no matching catalysts the file is still written but the result is 0.
        return byBlock.size();
    }
}
