// Stand-in for Minecraft's MapColor: only what Grim Storage calls.
package net.minecraft.world.level.material;

/** A block's colour on maps; kept only. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0), STONE = new MapColor(0x707070),
            DEEPSLATE = new MapColor(0x646464), COLOR_BROWN = new MapColor(0x664C33),
            COLOR_CYAN = new MapColor(0x4C7F99), COLOR_LIGHT_BLUE = new MapColor(0x6699D8);

    public final int col;

    private MapColor(int col) { this.col = col; }
}
