package com.zaltevio.grimstorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-only preferences. */
public final class ClientConfig {
    private ClientConfig() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DARK_MODE = BUILDER
            .comment("Use the dark theme for Grim Storage screens. Toggle it with the sun/moon button in any screen.")
            .define("darkMode", true);

    /** How solid the screen panels are, as a percentage (lower lets more of the world show through). */
    public static final ModConfigSpec.IntValue OPACITY = BUILDER
            .comment("How solid the screen panels are, in percent. Lower lets more of the world show through.")
            .defineInRange("panelOpacity", 88, 40, 100);

    /** How tall the Soul Terminal is, as a preset instead of exact pixels. */
    public enum TerminalSize {
        /** Fit the screen (the default). */
        AUTO(0),
        /** Six rows. */
        NORMAL(6),
        /** Nine rows. */
        TALL(9),
        /** Twelve rows. */
        TALLER(12);

        /** Fixed row count, or 0 to fit the screen. */
        public final int rows;

        TerminalSize(int rows) { this.rows = rows; }
    }

    // ---- Soul Terminal preferences ----

    public static final ModConfigSpec.BooleanValue JEI_SYNC = BUILDER
            .comment("Soul Terminal: share one search with JEI. Typing in either one searches both.")
            .define("terminalJeiSync", true);
    public static final ModConfigSpec.BooleanValue FOCUS_SEARCH = BUILDER
            .comment("Soul Terminal: put the cursor in the search box as soon as the terminal opens.")
            .define("terminalFocusSearch", false);
    public static final ModConfigSpec.BooleanValue KEEP_SEARCH = BUILDER
            .comment("Soul Terminal: keep what you searched for after closing the terminal.")
            .define("terminalKeepSearch", false);
    /** How tall the Soul Terminal is, as a preset instead of exact pixels. */
    public static final ModConfigSpec.EnumValue<TerminalSize> TERMINAL_SIZE = BUILDER
            .comment("Soul Terminal height: AUTO fits the screen, NORMAL is 6 rows, TALL 9, TALLER 12.")
            .defineEnum("terminalSize", TerminalSize.AUTO);
    public static final ModConfigSpec.BooleanValue CRAFT_ALERTS = BUILDER
            .comment("Show a toast when a craft you ordered finishes, or has been stuck for a minute.")
            .define("craftAlerts", true);

    /** Items pinned to the top of the terminal list (Alt-click an item to pin or unpin it). */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PINNED = BUILDER
            .comment("Soul Terminal: items pinned to the top of the list (Alt-click an item to pin or unpin it).")
            .defineListAllowEmpty("pinnedItems", List.of(), () -> "minecraft:stone",
                    o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /** Current theme: defaults to dark before the spec loads. */
    public static boolean dark() { return !SPEC.isLoaded() || DARK_MODE.get(); }

    /** Panel opacity as a 0..100 percentage; 88 before the spec loads. */
    public static int opacity() { return SPEC.isLoaded() ? OPACITY.get() : 88; }

    /** Soul Terminal: whether JEI's search box mirrors the terminal's. */
    public static boolean jeiSync() { return !SPEC.isLoaded() || JEI_SYNC.get(); }

    /** Soul Terminal: whether opening focuses its search box. */
    public static boolean focusSearch() { return SPEC.isLoaded() && FOCUS_SEARCH.get(); }

    /** Soul Terminal: whether its search survives closing. */
    public static boolean keepSearch() { return SPEC.isLoaded() && KEEP_SEARCH.get(); }

    /** Pinned item ids; empty before the spec loads. */
    public static List<String> pinned() {
        return SPEC.isLoaded() ? new ArrayList<>(PINNED.get()) : List.of();
    }

    /** Saves a new pinned list straight to the config file. */
    public static void setPinned(List<String> ids) {
        if (!SPEC.isLoaded()) return;
        PINNED.set(ids);
        PINNED.save();
    }

    /** Whether finished/stuck crafts toast; on before the spec loads. */
    public static boolean craftAlerts() { return !SPEC.isLoaded() || CRAFT_ALERTS.get(); }

    /** The Soul Terminal's size preset; AUTO before the spec loads. */
    public static TerminalSize terminalSize() {
        return SPEC.isLoaded() ? TERMINAL_SIZE.get() : TerminalSize.AUTO;
    }

    /** Saves a toggle straight to the config file. */
    public static void set(ModConfigSpec.BooleanValue value, boolean on) {
        if (SPEC.isLoaded()) {
            value.set(on);
            value.save();
        }
    }

    /** Saves the size preset straight to the config file. */
    public static void setTerminalSize(TerminalSize size) {
        if (SPEC.isLoaded()) {
            TERMINAL_SIZE.set(size);
            TERMINAL_SIZE.save();
        }
    }

    /** Sets the theme and saves it straight to the config file. */
    public static void setDark(boolean dark) {
        if (!SPEC.isLoaded()) return;
        DARK_MODE.set(dark);
        DARK_MODE.save();
    }
}
