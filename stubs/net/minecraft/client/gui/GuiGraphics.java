// Stand-in for Minecraft's GuiGraphics: only what Grim Storage calls; it draws nothing.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    /**
     * Unmatched calls pass silently here; Minecraft's GuiGraphics keeps a scissor stack and throws
     * IllegalStateException when it is popped while empty.
     */
    public void disableScissor() {
    }

    public void setColor(float r, float g, float b, float a) {
    }

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
    }
}
