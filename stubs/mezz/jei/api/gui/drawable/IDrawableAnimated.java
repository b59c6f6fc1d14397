// Stand-in for JEI's IDrawableAnimated: only what Grim Storage calls.
package mezz.jei.api.gui.drawable;

public interface IDrawableAnimated extends IDrawable {}
