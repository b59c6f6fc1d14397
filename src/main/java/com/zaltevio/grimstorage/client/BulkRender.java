/*
 * Client-side drawing and naming of bulk resource keys, shared by the storage screens. `draw` and
 * `name` switch on the key's kind. Fluids use their still texture from the block atlas, tinted
 * through `drawSprite`. Chemicals go to `ChemicalClient` only when Mekanism is loaded. Other kinds
 * fall back to the kind's cell item as the icon and a translation key as the name.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CellTier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Draws and names {@link BulkKey}s for the client.
 */
public final class BulkRender {

    private BulkRender() {}

    /** The item that represents a kind — its tier-one housing. */
    public static ItemStack icon(BulkKind kind) {
        // Looks up the registered cell for this kind at the copper tier and wraps it in a fresh
        // one-item stack on every call.
        return new ItemStack(Registration.BULK_CELLS.get(kind).get(CellTier.COPPER).get());
    }

    /** Draw a key's 16x16 image at {@code x,y}. Anything with no real image draws the kind's icon. */
    public static void draw(GuiGraphics g, BulkKey key, int x, int y) {
        switch (key.kind()) {
            // The fluid's client extension supplies both the sprite and the tint, so tinted fluids
            // such as water are coloured here rather than in the texture.
            case FLUID -> drawSprite(g, fluidSprite(key.fluid()),
                    IClientFluidTypeExtensions.of(key.fluid().getFluid()).getTintColor(key.fluid()), x, y);
            case CHEMICAL -> {
                // Without Mekanism this case draws nothing at all, leaving the 16x16 area empty.
                if (ModList.get().isLoaded("mekanism"))
                    ChemicalClient.draw(g, key, x, y);
            }
            default -> g.renderItem(icon(key.kind()), x, y);
        }
    }

    /** Readable name for a key. */
    public static Component name(BulkKey key) {
        return switch (key.kind()) {
            case FLUID -> key.fluid().getHoverName();
            // Without Mekanism the chemical has no display name, so the key's raw id is shown as
            // literal text.
            case CHEMICAL -> ModList.get().isLoaded("mekanism")
                    ? ChemicalClient.name(key)
                    : Component.literal(String.valueOf(key.id()));
            case ENERGY -> Component.translatable("gui.grimstorage.kind.energy");
            case SOURCE -> Component.translatable("gui.grimstorage.kind.source");
            case EXPERIENCE -> Component.translatable("gui.grimstorage.kind.experience");
        };
    }

    private static TextureAtlasSprite fluidSprite(FluidStack stack) {
        // Resolves the still (not flowing) texture for this exact stack, then fetches that sprite
        // from the block atlas where fluid textures are stitched.
        ResourceLocation tex = IClientFluidTypeExtensions.of(stack.getFluid()).getStillTexture(stack);
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(tex);
    }

    /** Tinted blit of an atlas sprite. Resets the colour so nothing after it inherits the tint. */
    static void drawSprite(GuiGraphics g, TextureAtlasSprite sprite, int tint, int x, int y) {
        // The tint is ARGB; the unsigned shift keeps a high alpha byte positive, so 0xFF3F76E4
        // gives a = 1, r ≈ 0.247, g ≈ 0.463, b ≈ 0.894.
        float a = ((tint >>> 24) & 0xFF) / 255f;
        g.setColor(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f, (tint & 0xFF) / 255f,
                a == 0 ? 1f : a);
        g.blit(x, y, 0, 16, 16, sprite);
        g.setColor(1f, 1f, 1f, 1f);
    }
}
