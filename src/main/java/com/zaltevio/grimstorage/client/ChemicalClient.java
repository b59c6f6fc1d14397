/*
 * Resolves a bulk key's id through Mekanism's chemical registry and either draws the chemical's
 * icon from the block atlas with its tint, or returns its display name. Drawing does nothing for
 * unknown or empty chemicals. Naming falls back to the id's text.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.storage.BulkKey;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.InventoryMenu;

/** Client-side Mekanism: sprite and name for a chemical key. Only ever loaded behind a mod-loaded check. */
final class ChemicalClient {

    private ChemicalClient() {}

    static void draw(GuiGraphics g, BulkKey key, int x, int y) {
        Chemical chemical = MekanismAPI.CHEMICAL_REGISTRY.get(key.id());
        if (chemical == null || chemical.isEmptyType()) return;
        // OR-ing in 0xFF000000 makes the tint fully opaque, so a tint of 0x3366CC is drawn as
        // 0xFF3366CC.
        BulkRender.drawSprite(g,
                Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(chemical.getIcon()),
                0xFF000000 | chemical.getTint(), x, y);
    }

    static Component name(BulkKey key) {
        Chemical chemical = MekanismAPI.CHEMICAL_REGISTRY.get(key.id());
        // An unregistered id is shown as its plain string form instead of a translated name.
        return chemical == null ? Component.literal(String.valueOf(key.id())) : chemical.getTextComponent();
    }
}
