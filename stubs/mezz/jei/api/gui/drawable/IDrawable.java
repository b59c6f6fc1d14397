// Stand-in for JEI's IDrawable: only what Grim Storage calls.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    void draw(GuiGraphics graphics, int x, int y);
}
