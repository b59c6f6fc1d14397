/*
 * Client screen for a storage terminal. It turns the menu's synced item entries, bulk stacks and
 * crafting jobs into a scrollable nine-column grid, with search, sort, category tabs on the left,
 * mode tabs along the top, a crafting column on the right, a settings overlay and an amount popup
 * that previews a craft. containerTick watches the search text, the menu's clientRevision and the
 * shift key, and calls refresh, which rebuilds view and bulkView. Rendering and the hit tests
 * (entryAt, bulkAt, tabAt, topAt) index those lists with the same scroll and column arithmetic.
 * Clicks and keys send payloads to the server, and stock changes come back as a new
 * clientRevision. Static fields carry the chosen tab, sort, mode and search across openings; the
 * settings overlay, then the craft popup, take input first while open.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.ClientConfig;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.menu.TerminalMenu;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.Experience;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.StorageNetwork;
import com.zaltevio.grimstorage.util.Fmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class TerminalScreen extends GrimScreen<TerminalMenu> {

    /**
     * Base panel size for the minimum six rows. H is the reference for the inventory offsets: H -
     * 93 = 129 for the label and H - 82 = 140 for the slots, and init adds the extra row height to
     * both.
     */
    private static final int W = 272, H = 222;
    /**
     * Grid columns. Every index into view or bulkView is (scroll + row) * COLS + col.
     */
    private static final int COLS = 9;
    /**
     * The grid shows between 6 and 16 rows, depending on screen height and the size setting.
     */
    private static final int BASE_ROWS = 6, MAX_ROWS = 16;
    /**
     * Grid origin inside the panel (GX, GY) and the x of the 10-pixel-wide scrollbar (BAR_X). Hit
     * tests and drawing both use these offsets.
     */
    private static final int GX = 8, GY = 18, BAR_X = 174;
    /**
     * Left edge of the right-hand column that holds the crafting grid, labels and the usage bar.
     */
    private static final int RIGHT_X = 192;
    /**
     * Size of one category tab on the left edge. Tabs are stacked TAB_H + 1 pixels apart.
     */
    private static final int TAB_W = 22, TAB_H = 18;
    /** Last-used category, so it sticks across openings. */
    private static ItemCategories.Category lastCategory = ItemCategories.Category.ALL;
    /** Sort choices, cycled by the sort button; labels index into this. */
    private static final String[] SORTS = {
            "gui.grimstorage.sort.count", "gui.grimstorage.sort.name",
            "gui.grimstorage.sort.mod", "gui.grimstorage.sort.recent"};
    /** Persistent sort choice. */
    private static int lastSort;
    /** Persistent bulk mode. */
    private static BulkKind lastMode;
    /** Size of one tab in the top row. */
    private static final int TOP_W = 24, TOP_H = 21;
    /**
     * Remembers whether the All tab was selected, so a new screen opens on the same tab.
     */
    private static boolean lastAll;
    /** The active bulk mode: null = items. */
    @Nullable
    private BulkKind mode = lastMode != null && lastMode.available() ? lastMode : null;
    /** Showing items and every bulk kind at once. */
    private boolean all = lastAll;
    /** The bulk stacks shown in the grid. */
    private List<TerminalMenu.BulkEntry> bulkView = new ArrayList<>();
    /** Which category the item list shows. */
    private ItemCategories.Category category = lastCategory;
    /** Items per category, of what's stored. Rebuilt in refresh(). */
    private final int[] categoryCounts = new int[ItemCategories.Category.values().length];
    /**
     * Search box, built in init. refresh reads its value directly, so it must exist before any
     * refresh runs.
     */
    private EditBox search;
    private GrimButton sortButton;
    /**
     * Index into SORTS. The comparator switch in refresh maps 0 to count, 1 to name, 2 to registry
     * id and 3 to most recently added.
     */
    private int sort = lastSort;
    /**
     * First visible grid row. In the jobs view it counts job lines instead of rows. refresh,
     * drawJobs and the scroll handlers clamp it to maxScroll.
     */
    private int scroll;
    /**
     * Set when a click lands on the scrollbar and cleared on any mouse release. While it is set,
     * mouseDragged moves the scroll position.
     */
    private boolean draggingBar;

    /**
     * Revision of the menu data that view was last built from. It starts at -1, which no revision
     * matches until a refresh records one.
     */
    private int seenRevision = -1;
    /**
     * Search text that view was last filtered with. containerTick compares it to the box to detect
     * typing.
     */
    private String seenSearch = "";
    /**
     * Filtered and sorted item entries in grid order. With the hold order active it can include
     * zero-count placeholders.
     */
    private List<TerminalMenu.Entry> view = new ArrayList<>();
    /** Visible rows, settled in init. */
    private int rows = BASE_ROWS;
    /** The search text, kept across reopens. */
    private static String lastSearch = "";
    /** JEI's last-seen filter, to tell it from our echo. */
    private @Nullable String lastJei;
    /**
     * Guards the one-time search setup in init. init runs again on every resize and whenever the
     * size setting changes.
     */
    private boolean opened;

    // crafting jobs view
    /** Jobs is a tab, not a popup - the list swaps in for the item grid. */
    private static boolean lastJobs;
    /**
     * Starts on the jobs tab if it was the last tab chosen.
     */
    private boolean jobs = lastJobs;

    // settings panel
    private boolean settingsOpen;
    /**
     * Gear button in the header that opens and closes the overlay.
     */
    private GrimButton settingsButton;
    /**
     * Overlay buttons in display order. The last one is drawn with a small gap above it.
     */
    private final List<GrimButton> settingButtons = new ArrayList<>();
    /**
     * Overlay height, used for drawing and for the click-outside test in mouseClicked.
     */
    private static final int SETTINGS_H = 146;

    /** Set while the amount popup is open. */
    private @Nullable TerminalMenu.Entry crafting;
    /**
     * Amount field of the craft popup. It and the two buttons below are never added as screen
     * widgets. renderCraftPopup positions and draws them by hand, and the input handlers feed them
     * events only while crafting is set.
     */
    private EditBox craftAmount;
    /**
     * Confirm and cancel buttons of the craft popup.
     */
    private GrimButton craftGo, craftCancel;

    /** The last refresh's order, by key. */
    private @Nullable List<ItemKey> frozen;

    /**
     * Millisecond time at which each key was last seen with stock. An entry that runs out stays
     * visible for the grace period after its last stamp.
     */
    private final Map<ItemKey, Long> lastStocked = new HashMap<>();
    /**
     * Grace period in milliseconds. For example, an item last stocked at 10 000 still shows at 13
     * 999 and hides at 14 000.
     */
    private static final long STOCK_GRACE_MS = 4000;
    /**
     * holdOrder records whether the last refresh kept the previous order. shiftHeld is the shift
     * state at the previous tick, so containerTick can spot the release.
     */
    private boolean holdOrder, shiftHeld;
    /** Distinct item types in stock. */
    private int storedTypes;
    /**
     * Item entry under the cursor at the last render. The R key uses it to show the item in the
     * recipe viewer.
     */
    private @Nullable TerminalMenu.Entry hoverEntry;

    /**
     * The panel height passed to the superclass is the six-row base; init grows it to the chosen
     * row count.
     */
    public TerminalScreen(TerminalMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, W, H);
        // Default label position for six rows. init moves it down by the extra row height.
        inventoryLabelY = H - 93;
    }

    /** Extra room above the panel, for the top-row tabs. */
    @Override
    protected int topExtra() { return TAB_H; }

    /** Rows that fit, leaving room for the tabs above. */
    private int rowsThatFit() {
        // Vertical pixels left over after the top tabs, a 4-pixel margin and the base panel. For a
        // 480-pixel-high screen: 480 - 18 - 4 - 222 = 236.
        int free = height - topExtra() - 4 - H;
        // Each 18 free pixels buys one more row, clamped to 6 to 16. Continuing the example, 236 /
        // 18 = 13 gives 19, capped to 16. On a 200-pixel screen, -44 / 18 truncates to -2, which
        // gives 4 and is raised to 6.
        return Math.max(BASE_ROWS, Math.min(MAX_ROWS, BASE_ROWS + free / 18));
    }

    @Override
    protected void init() {
        // Runs on open, on every resize and again when the size setting is cycled. Everything
        // below is rebuilt each time.
        ClientConfig.TerminalSize size = ClientConfig.terminalSize();
        int fit = rowsThatFit();
        // AUTO takes every row that fits. A fixed size is capped by what fits and never goes below
        // the base, so a setting of 12 rows on a screen that fits 9 gives 9.
        this.rows = size == ClientConfig.TerminalSize.AUTO ? fit
                : Math.max(BASE_ROWS, Math.min(size.rows, fit));
        // 18 pixels per added row. For example, 9 rows add 54, making the panel 276 high.
        int extra = (rows - BASE_ROWS) * 18;
        this.imageHeight = H + extra;
        this.inventoryLabelY = H - 93 + extra;
        // The player inventory slots and their label shift down by the same extra height, so they
        // stay under the grown grid. These values are set before super.init() runs.
        menu.movePlayerInventory(H - 82 + extra); // 222 - 82 = 140
        super.init();
        ItemCategories.reset();
        Theme t = t();

        // Only the first init seeds the search. Later inits keep seenSearch, so text survives
        // resizing.
        if (!opened) {
            opened = true;
            // With keepSearch off, each opening starts with an empty search.
            this.seenSearch = ClientConfig.keepSearch() ? lastSearch : "";
            // Pushes the restored text to the recipe viewer so both start out showing the same
            // filter.
            if (syncing()) RecipeViewerSearch.set(seenSearch); // push the kept search to the viewer
            // Recording the seed as the viewer's last-seen filter keeps containerTick from
            // importing it back as if it were new.
            this.lastJei = seenSearch;
        }

        // tucked into the header
        this.search = new EditBox(this.font, leftPos + 100, topPos + 6, 76, 9,
                Component.translatable("gui.grimstorage.search"));
        // Caps the query at 50 characters.
        search.setMaxLength(50);
        search.setBordered(false);
        // Keeps only the RGB part of the theme's text color. containerTick reapplies this every
        // tick.
        search.setTextColor(t.text() & 0xFFFFFF);
        search.setHint(Component.translatable("gui.grimstorage.search.hint").withColor(t.textFaint()));
        // Restores the text after a resize or a size change, since the box is recreated on each
        // init.
        search.setValue(seenSearch);
        addRenderableWidget(search);
        // Skips auto-focus while the popup or overlay is open, so a resize doesn't pull focus away
        // from them.
        if (ClientConfig.focusSearch() && crafting == null && !settingsOpen) {
            search.setFocused(true);
            setFocused(search);
        }

        // the gear, far corner of the header
        this.settingsButton = new GrimButton(leftPos + W - 32, topPos + 4, 13, 12,
                Component.literal("\u2699"), b -> toggleSettings());
        settingsButton.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.settings")));
        addRenderableWidget(settingsButton);
        buildSettings();

        // Sort button: each click moves to the next of the four sorts, wrapping from 3 back to 0,
        // and re-sorts the view at once.
        this.sortButton = new GrimButton(leftPos + BAR_X + 8, topPos + 4, 14, 12,
                Component.literal("\u21c5"), b -> {
            // Modulo keeps the index inside SORTS, which the tooltip in refresh indexes.
            sort = (sort + 1) % SORTS.length;
            lastSort = sort;
            refresh();
        });
        addRenderableWidget(sortButton);

        // Clear-grid button: the server does the clearing and is only sent this menu's
        // containerId.
        GrimButton clear = new GrimButton(leftPos + RIGHT_X + 60, topPos + 17, 11, 10, Component.literal("x"),
                b -> PacketDistributor.sendToServer(new Payloads.ClearGrid(menu.containerId)));
        clear.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.craft.clear")));
        addRenderableWidget(clear);

        // Write-card button, likewise just a request to the server for this container.
        GrimButton write = new GrimButton(leftPos + RIGHT_X + 47, topPos + 17, 11, 10,
                Component.literal("\u270e"),
                b -> PacketDistributor.sendToServer(new Payloads.WriteCard(menu.containerId)));
        write.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.write_card")));
        addRenderableWidget(write);

        // the amount popup's widgets - shown on craft, positioned there
        this.craftAmount = new EditBox(this.font, 0, 0, 100, 9,
                Component.translatable("gui.grimstorage.craft.amount"));
        // Up to seven characters. The filter below accepts only digits, and accepts an empty
        // value, which typedAmount reads as 0.
        craftAmount.setMaxLength(7);
        craftAmount.setBordered(false);
        // digits only
        craftAmount.setFilter(s -> s.matches("\\d{0,7}"));
        // Confirm button, which starts inactive until a fresh preview says the craft can run.
        this.craftGo = new GrimButton(0, 0, 60, 16, Component.translatable("gui.grimstorage.craft.go"),
                b -> confirmCraft(), true);
        // Cancel closes the popup without sending anything.
        this.craftCancel = new GrimButton(0, 0, 60, 16, Component.translatable("gui.cancel"),
                b -> closeCraft());

        // Builds the first view and clamps scroll for the new row count.
        refresh();
    }

    /** Whether the search box mirrors the recipe viewer's filter. */
    private static boolean syncing() {
        // Needs both the setting and a recipe viewer that offers search. Every read or write of
        // the viewer's filter is gated on this.
        return ClientConfig.jeiSync() && RecipeViewerSearch.available();
    }

    @Override
    public void removed() {
        super.removed();
        // Saves the text for the next opening. init uses it only if keepSearch is on.
        lastSearch = search == null ? "" : search.getValue();
    }

    private void toggleSettings() {
        // Opening the overlay closes the craft popup and unfocuses the search, so keys reach only
        // the overlay.
        settingsOpen = !settingsOpen;
        if (settingsOpen) {
            closeCraft();
            search.setFocused(false);
        }
    }

    /**
     * Builds a label with an on or off word as its argument.
     */
    private static Component onOff(String key, boolean on) {
        return Component.translatable(key, Component.translatable(
                on ? "gui.grimstorage.on" : "gui.grimstorage.off"));
    }

    /**
     * Rebuilt on every init. Clearing first stops buttons from piling up across resizes.
     */
    private void buildSettings() {
        settingButtons.clear();
        // Checked once per build. If the viewer is missing, the sync button shows off and is
        // disabled.
        boolean jei = RecipeViewerSearch.available();
        GrimButton sync = new GrimButton(0, 0, 150, 16,
                onOff("gui.grimstorage.settings.jei", jei && ClientConfig.jeiSync()), b -> {
            ClientConfig.set(ClientConfig.JEI_SYNC, !ClientConfig.jeiSync());
            // Turning sync on pushes the box's text to the viewer immediately and records it as
            // last seen, so the next tick doesn't read it back as a viewer change.
            if (syncing()) {
                RecipeViewerSearch.set(search.getValue());
                lastJei = search.getValue();
            }
            // The label shows the config value alone. That is safe here because the button can
            // only be clicked when the viewer exists.
            b.setMessage(onOff("gui.grimstorage.settings.jei", ClientConfig.jeiSync()));
        });
        // Disabled when no viewer is present, and its tooltip explains why.
        sync.active = jei;
        sync.setTooltip(Tooltip.create(Component.translatable(
                jei ? "gui.grimstorage.settings.jei.tooltip" : "gui.grimstorage.settings.jei.missing")));
        GrimButton focus = new GrimButton(0, 0, 150, 16,
                onOff("gui.grimstorage.settings.focus", ClientConfig.focusSearch()), b -> {
            ClientConfig.set(ClientConfig.FOCUS_SEARCH, !ClientConfig.focusSearch());
            b.setMessage(onOff("gui.grimstorage.settings.focus", ClientConfig.focusSearch()));
        });
        focus.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.settings.focus.tooltip")));
        GrimButton keep = new GrimButton(0, 0, 150, 16,
                onOff("gui.grimstorage.settings.keep", ClientConfig.keepSearch()), b -> {
            ClientConfig.set(ClientConfig.KEEP_SEARCH, !ClientConfig.keepSearch());
            b.setMessage(onOff("gui.grimstorage.settings.keep", ClientConfig.keepSearch()));
        });
        keep.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.settings.keep.tooltip")));
        GrimButton alerts = new GrimButton(0, 0, 150, 16,
                onOff("gui.grimstorage.settings.alerts", ClientConfig.craftAlerts()), b -> {
            ClientConfig.set(ClientConfig.CRAFT_ALERTS, !ClientConfig.craftAlerts());
            b.setMessage(onOff("gui.grimstorage.settings.alerts", ClientConfig.craftAlerts()));
        });
        alerts.setTooltip(Tooltip.create(Component.translatable("gui.grimstorage.settings.alerts.tooltip")));

        // The size at build time. The button's handler steps from this value, and init rebuilds
        // the button, so the next click starts from the new size.
        ClientConfig.TerminalSize now = ClientConfig.terminalSize();
        // Each click cycles through the TerminalSize values in declaration order and re-lays out
        // the screen.
        GrimButton size = new GrimButton(0, 0, 150, 16,
                Component.translatable("gui.grimstorage.settings.size",
                        Component.translatable("gui.grimstorage.size." + now.name().toLowerCase(Locale.ROOT))),
                b -> {
                    // Wraps from the last value back to the first: ordinal + 1 modulo the count.
                    ClientConfig.TerminalSize[] all = ClientConfig.TerminalSize.values();
                    ClientConfig.setTerminalSize(all[(now.ordinal() + 1) % all.length]);
                    // The row count is about to change, so the old scroll position could be out of
                    // range.
                    scroll = 0;
                    // the panel's height is fixed at init, so redo it for the new size
                    init(minecraft, width, height);
                });
        // The tooltip shows the current row count and how many would fit.
        size.setTooltip(Tooltip.create(Component.translatable(
                "gui.grimstorage.settings.size.tooltip", rows, rowsThatFit())));

        // Closes the overlay. Clicking outside it or pressing Escape does the same.
        GrimButton done = new GrimButton(0, 0, 150, 16, Component.translatable("gui.done"),
                b -> settingsOpen = false, true);
        // List order is display order. renderSettings adds a 2-pixel gap only before the final
        // button.
        settingButtons.addAll(List.of(sync, focus, keep, alerts, size, done));
    }

    /**
     * Centres the 166-pixel overlay on the panel.
     */
    private int settingsX() { return leftPos + (imageWidth - 166) / 2; }
    private int settingsY() { return topPos + 10; }

    private void renderSettings(GuiGraphics g, Theme t, int mouseX, int mouseY, float pt) {
        // Buttons are positioned every frame, since leftPos and topPos can change between inits.
        int w = 166, x = settingsX(), y = settingsY();
        // over everything else, with the panel dimmed behind
        g.pose().pushPose();
        // z 400 puts the overlay above the grid's items and the hover and pin layers, which are
        // drawn at z 300 to 310.
        g.pose().translate(0, 0, 400);
        // Dims the whole panel with half-transparent black.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0x80000000);
        Ui.panel(g, t, x, y, w, SETTINGS_H);
        // Inner fill that lets a little of the panel show through, lifted a further 10 so text and
        // buttons sit above it.
        g.fill(x + 1, y + 2, x + w - 1, y + SETTINGS_H - 1, Theme.withAlpha(t.panelTop(), 240));
        // lift the contents above the panel's own fill
        g.pose().translate(0, 0, 10);
        g.drawString(font, Component.translatable("gui.grimstorage.settings"), x + 8, y + 8, t.text(), false);
        Ui.rule(g, t, x + 8, y + 18, w - 16);
        // Rows are 20 pixels apart starting 24 below the top. Six buttons end near y + 146, which
        // is SETTINGS_H.
        for (int i = 0; i < settingButtons.size(); i++) {
            GrimButton b = settingButtons.get(i);
            // a small gap before the last button, `done`
            b.setPosition(x + 8, y + 24 + i * 20 + (i == settingButtons.size() - 1 ? 2 : 0));
            b.render(g, mouseX, mouseY, pt);
        }
        // Restores the pose pushed at the start, undoing both z lifts.
        g.pose().popPose();
    }

    /**
     * True only when the key was stamped with stock less than STOCK_GRACE_MS before now. A key
     * never stamped counts as not recent.
     */
    private boolean recentlyStocked(ItemKey key, long now) {
        Long t = lastStocked.get(key);
        return t != null && now - t < STOCK_GRACE_MS;
    }

    /**
     * Whether any of the item's enchantments match the search. Books carry
     * theirs as stored enchantments; gear as applied ones - check both.
     */
    private boolean enchantmentsMatch(ItemStack s, String needle) {
        // Books keep their enchantments as stored enchantments; anything else falls back to
        // applied ones. If both are empty the loop finds nothing and returns false.
        ItemEnchantments ench = s.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (ench.isEmpty()) ench = s.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Holder<Enchantment> h : ench.keySet()) {
            // Matches lowercased enchantment names with the same SearchMatch rule used for item
            // names.
            String name = h.value().description().getString().toLowerCase(Locale.ROOT);
            if (SearchMatch.matches(name, needle)) return true;
        }
        return false;
    }

    /** Maps the menu's entries into the grid, applying search and sort. */
    private void refresh() {
        // Default refresh, which re-sorts fully and drops any held order.
        refresh(false);
    }

    /** @param keepOrder reuse last refresh's order, for when the stock moved under the cursor */
    private void refresh(boolean keepOrder) {
        // Rebuilds view, the category counts, storedTypes and bulkView from the menu's client-side
        // lists, then clamps scroll. Recording the revision and search text lets containerTick
        // tell when the next refresh is due.
        this.holdOrder = keepOrder;
        this.seenRevision = menu.clientRevision;
        this.seenSearch = search.getValue();
        // Case-folded and trimmed, so "  Iron" and "iron" filter alike.
        String q = seenSearch.toLowerCase(Locale.ROOT).trim();
        // a leading @ searches the mod instead: @immersive, @create
        final boolean byMod = q.startsWith("@");
        // Typing "@" alone leaves an empty needle, so no text filter applies.
        final String needle = byMod ? q.substring(1) : q;
        // Counts are tallied from scratch on every refresh.
        Arrays.fill(categoryCounts, 0);
        List<TerminalMenu.Entry> out = new ArrayList<>();
        storedTypes = 0;
        // One timestamp serves both the stamping pass and the grace checks. An entry with stock in
        // this refresh is stamped before it is tested, so it is never hidden.
        final long now = System.currentTimeMillis();
        // stamp what's in stock now, so the grace period runs from the last time it was seen
        for (TerminalMenu.Entry e : menu.clientEntries)
            if (e.count() > 0) lastStocked.put(e.key(), now);
        // Main pass: updates the counters for every entry, then applies the tab and search filters
        // before collecting.
        for (TerminalMenu.Entry e : menu.clientEntries) {
            // learned but out of stock past the grace period - hidden
            boolean hiddenLearned = e.count() == 0 && e.learned() && !recentlyStocked(e.key(), now);
            // storedTypes counts every entry with stock, whatever the tab or search. The Craftable
            // tab counts every craftable entry, hidden or not; the other tabs skip hidden learned
            // entries.
            if (e.count() > 0) storedTypes++;
            // tab counts come from the whole network, not the filtered view
            for (ItemCategories.Category c : ItemCategories.Category.values())
                if (c == ItemCategories.Category.CRAFTABLE ? e.craftable()
                        : !hiddenLearned && ItemCategories.matches(c, e.key().stack()))
                    categoryCounts[c.ordinal()]++;
            // the craftable tab shows every craftable entry, whatever its category or stock
            boolean craftTab = !all && category == ItemCategories.Category.CRAFTABLE;
            // Craftable tab: keep only craftable entries, whether in stock or not. Otherwise an
            // entry needs the All view or a category match, and must not be a hidden learned
            // entry.
            if (craftTab ? !e.craftable()
                    : !(all || ItemCategories.matches(category, e.key().stack()))
                            || e.count() == 0 && e.learned() && !recentlyStocked(e.key(), now))
                continue;
            // The text filter runs only after the tab filter has passed.
            if (!needle.isEmpty()) {
                ItemStack s = e.key().stack();
                // "@" searches match the registry namespace of the item id. Other searches match
                // the lowercased display name.
                String hay = byMod
                        ? BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace()
                                : s.getHoverName().getString().toLowerCase(Locale.ROOT);
                // also search enchantment names, so books can be found by what they hold
                if (!SearchMatch.matches(hay, needle)
                        && (byMod || !enchantmentsMatch(s, needle)))
                    continue;
            }
            out.add(e);
        }
        // Display-name order, used as the tiebreak for the count and recent sorts.
        Comparator<TerminalMenu.Entry> byName = Comparator
                .comparing(e -> e.key().stack().getHoverName().getString());
        // Sort 1 is by name, 2 by the full registry id string, 3 by the added value with the
        // highest first, and the default 0 by count with the highest first. Both 0 and 3 break
        // ties by name.
        Comparator<TerminalMenu.Entry> cmp = switch (sort) {
            case 1 -> byName;
            case 2 -> Comparator.comparing(e -> BuiltInRegistries.ITEM.getKey(e.key().item()).toString());
            case 3 -> Comparator.comparingLong(TerminalMenu.Entry::added).reversed().thenComparing(byName);
            default -> Comparator.comparingLong(TerminalMenu.Entry::count).reversed().thenComparing(byName);
        };
        // pins jump the line, ahead of any sort; in the order of the pin list
        List<String> pins = ClientConfig.pinned();
        // Pinned ids rank by their position in the pin list. Unpinned entries get
        // Integer.MAX_VALUE, so with pins ["a:x", "b:y"] b:y ranks 1 and lands just after a:x,
        // ahead of every unpinned item.
        cmp = Comparator.comparingInt((TerminalMenu.Entry e) -> {
            int i = pins.indexOf(BuiltInRegistries.ITEM.getKey(e.key().item()).toString());
            return i < 0 ? Integer.MAX_VALUE : i;
        }).thenComparing(cmp);
        // List.sort is stable, so entries that compare equal keep the menu's order.
        out.sort(cmp);
        // keep the last order so nothing moves under the cursor; vanished entries
        // stay as empty placeholders, new ones go at the end
        if (holdOrder && frozen != null) {
            // Held order: frozen keys come first in their old places, and a key that left the
            // filtered list becomes a zero-count placeholder. New keys follow in sorted order. For
            // example, frozen [A, B, C] with out [C, D] gives [A0, B0, C, D].
            Map<ItemKey, TerminalMenu.Entry> byKey = new LinkedHashMap<>();
            for (TerminalMenu.Entry e : out) byKey.put(e.key(), e);
            List<TerminalMenu.Entry> kept = new ArrayList<>(Math.max(frozen.size(), out.size()));
            for (ItemKey k : frozen) {
                // Removing each matched key leaves only newcomers in byKey, and the LinkedHashMap
                // keeps them in sorted order.
                TerminalMenu.Entry e = byKey.remove(k);
                kept.add(e != null ? e : new TerminalMenu.Entry(k, 0, false, false));
            }
            // Appending newcomers keeps every existing cell where it was under the cursor.
            kept.addAll(byKey.values());
            out = kept;
        }
        // frozen always records the final order, placeholders included, so repeated held refreshes
        // keep the same positions.
        frozen = new ArrayList<>(out.size());
        for (TerminalMenu.Entry e : out) frozen.add(e.key());
        this.view = out;

        // the bulk stacks of the current mode, or of every available kind in the "All" view
        List<TerminalMenu.BulkEntry> bulk = new ArrayList<>();
        // Bulk stacks are gathered only in a bulk mode or the All view. The plain item view leaves
        // bulkView empty.
        if (mode != null || all)
            for (TerminalMenu.BulkEntry e : menu.clientBulk) {
                // In a single mode only that kind's stacks are kept.
                if (!all && e.key().kind() != mode) continue;
                // The All view skips kinds that are not available, matching the set of mode tabs.
                if (all && !e.key().kind().available()) continue;
                if (!needle.isEmpty()) {
                    // Bulk names are filtered with a plain substring test on the same needle, so
                    // an "@" search also matches bulk names against the text after the "@".
                    String n = BulkRender.name(e.key()).getString().toLowerCase(Locale.ROOT);
                    if (!n.contains(needle)) continue;
                }
                bulk.add(e);
            }
        Comparator<TerminalMenu.BulkEntry> bulkByName =
                Comparator.comparing(e -> BulkRender.name(e.key()).getString());
        // Count sort orders by amount, highest first, then name. Every other sort orders bulk
        // stacks by name only.
        Comparator<TerminalMenu.BulkEntry> bulkCmp = sort == 0
                ? Comparator.comparingLong(TerminalMenu.BulkEntry::amount).reversed().thenComparing(bulkByName)
                : bulkByName;
        // the "All" view groups by kind before the sort, as sections
        if (all)
            bulkCmp = Comparator
                    .comparingInt((TerminalMenu.BulkEntry e) -> e.key().kind().ordinal())
                    .thenComparing(bulkCmp);
        // In the All view the kind ordinal is compared first, so the stacks appear grouped by
        // kind.
        bulk.sort(bulkCmp);
        this.bulkView = bulk;
        // The lists may have shrunk, so scroll is pulled back into 0..maxScroll.
        this.scroll = Math.max(0, Math.min(scroll, maxScroll()));
        // The tooltip names the current sort. The null check covers a refresh before init has
        // built the button.
        if (sortButton != null) sortButton.setTooltip(Tooltip.create(Component.translatable(SORTS[sort])));
    }

    /**
     * Cells in use: bulk stacks then items in the All view, items in the item view, stacks in a
     * typed bulk mode, and none for an untyped pool, which is drawn as a single panel.
     */
    private int shownCount() {
        return all ? bulkView.size() + view.size()
                : mode == null ? view.size()
                : mode.typed() ? bulkView.size() : 0;
    }

    private int maxScroll() {
        // Jobs scroll by 10-pixel lines. Six rows show 108 / 10 = 10 lines, so 25 lines give a
        // maximum scroll of 15.
        if (jobs) return Math.max(0, jobLines().size() - rows * 18 / SPACING);
        // Rounds up to whole rows, then subtracts the visible rows. For example, 20 cells make (20
        // + 8) / 9 = 3 rows, which fit in 6, so the maximum is 0.
        return Math.max(0, (shownCount() + COLS - 1) / COLS - rows);
    }

    /** Item slot under the cursor. */
    private @Nullable TerminalMenu.Entry entryAt(double mx, double my) {
        // floor rather than a cast: a point one pixel left of the grid gives -1 and is rejected,
        // where a cast would truncate it to column 0.
        int col = (int) Math.floor((mx - leftPos - GX) / 18.0);
        int row = (int) Math.floor((my - topPos - GY) / 18.0);
        if (col < 0 || col >= COLS || row < 0 || row >= rows) return null;
        // In the All view items come after the bulk stacks, so their count is subtracted. With 5
        // stacks, row 0 column 6 is item 1, and indexes below 0 are bulk cells, which give null.
        int idx = (scroll + row) * COLS + col - (all ? bulkView.size() : 0);
        return idx >= 0 && idx < view.size() ? view.get(idx) : null;
    }

    /** The bulk stack under the cursor. */
    private @Nullable TerminalMenu.BulkEntry bulkAt(double mx, double my) {
        // Same cell maths as entryAt, but with no offset, because bulk stacks fill the grid from
        // its first cell.
        int col = (int) Math.floor((mx - leftPos - GX) / 18.0);
        int row = (int) Math.floor((my - topPos - GY) / 18.0);
        if (col < 0 || col >= COLS || row < 0 || row >= rows) return null;
        int idx = (scroll + row) * COLS + col;
        // Cells past the last stack, including the item cells of the All view, give null.
        return idx < bulkView.size() ? bulkView.get(idx) : null;
    }

    private boolean inGrid(double mx, double my) {
        // The grid area starts one pixel up and left of the first slot and spans COLS by rows
        // 18-pixel cells.
        return mx >= leftPos + GX - 1 && mx < leftPos + GX + COLS * 18 - 1
                && my >= topPos + GY - 1 && my < topPos + GY + rows * 18 - 1;
    }

    /** The bulk modes that have cells, in tab order. */
    private List<BulkKind> modes() {
        // A null first entry stands for the items view. Top-row positions are: 0 for All, 1 to
        // size for these entries (so 1 is items), and size + 1 for jobs.
        List<BulkKind> out = new ArrayList<>();
        out.add(null); // items
        for (BulkKind k : BulkKind.values()) if (k.available()) out.add(k);
        return out;
    }

    /** Where a tab sits along the top, absolutely. */
    private int topX(int i) { return leftPos + GX + i * (TOP_W + 2); }

    /** The jobs tab sits at the end of the row, clear of the modes. */
    private int jobsTab() { return modes().size() + 1; }

    /** The tab under the cursor, as its position in the row. */
    private int topAt(double mx, double my) {
        // The tab band runs from 18 pixels above the panel to its top edge. Selected tabs are
        // drawn 2 pixels higher, but their clickable band is the same.
        if (my < topPos - TOP_H + 3 || my >= topPos) return -1;
        List<BulkKind> modes = modes();
        // Tabs are TOP_W + 2 = 26 pixels apart. For example, tab 2 starts at leftPos + 8 + 52, and
        // the 2-pixel gaps between tabs hit nothing.
        for (int i = 0; i <= modes.size() + 1; i++)
            if (mx >= topX(i) && mx < topX(i) + TOP_W) return i;
        return -1;
    }

    /** Draws one top-row tab, tucked under the header. */
    private void drawTop(GuiGraphics g, Theme t, int i, @Nullable BulkKind kind, int mouseX, int mouseY) {
        // Position 0 is the All tab.
        boolean everything = i == 0;
        // the jobs tab lives at the end of the row
        boolean jobTab = i == jobsTab();
        // The jobs tab is selected only in the jobs view. Every other tab counts as selected only
        // outside it: All when all is set, a mode tab when it matches mode and All is off.
        boolean selected = jobTab ? jobs : !jobs && (everything ? all : !all && kind == mode);
        // A selected tab rises 2 pixels above the others.
        int x = topX(i), y = topPos - TOP_H + 3 - (selected ? 2 : 0);
        // The tab reaches one pixel into the panel, so the selected one joins the panel's edge.
        int bottom = topPos + 1;
        boolean hover = !selected && topAt(mouseX, mouseY) == i;
        // Two overlapping border fills leave the top corners cut off.
        g.fill(x, y + 1, x + TOP_W, bottom, t.border());
        g.fill(x + 1, y, x + TOP_W - 1, bottom, t.border());
        // The selected fill uses the panel's own alpha and top color so it blends with the panel;
        // others are a hover color or a faded panel bottom.
        int fill = selected ? (t.panelAlpha() | (t.panelTop() & 0xFFFFFF))
                : hover ? t.buttonHover()
                        : Theme.withAlpha(t.panelBottom(), 208);
        g.fill(x + 1, y + 1, x + TOP_W - 1, bottom, fill);
        if (selected) g.fill(x + 2, y + 1, x + TOP_W - 2, y + 2, t.accent());
        // Icons: the assembler block for jobs, the drive for All, a chest for items, and the
        // kind's icon for a bulk mode.
        g.renderItem(jobTab ? new ItemStack(Registration.ASSEMBLER.get())
                : everything ? new ItemStack(Registration.DRIVE.get())
                        : kind == null ? new ItemStack(Items.CHEST)
                                : BulkRender.icon(kind),
                x + 4, y + 3);
        // A badge with the number of jobs, shown only when there are any.
        if (jobTab && !menu.clientJobs.isEmpty())
            Ui.cornerText(g, font, String.valueOf(menu.clientJobs.size()),
                    x + TOP_W - 3, y + TOP_H - 2, t.accent(), 0.6666667f);
    }

    /** The tab's name, for its tooltip. */
    private Component topName(int i) {
        // Tooltip names: position 0 is All, the last is jobs, and the rest map through modes() to
        // a mode name.
        if (i == jobsTab()) return Component.translatable("gui.grimstorage.kind.jobs");
        return i == 0 ? Component.translatable("gui.grimstorage.kind.all") : modeName(modes().get(i - 1));
    }

    /**
     * Lang key by kind id, with a fixed key for the items view.
     */
    private Component modeName(@Nullable BulkKind kind) {
        return Component.translatable(kind == null ? "gui.grimstorage.kind.items"
                : "gui.grimstorage.kind." + kind.id());
    }

    @Override
    protected void containerTick() {
        // Each tick: advance the counter, maybe request a preview, sync with the viewer's search,
        // then decide whether to refresh.
        super.containerTick();
        // The screen's own tick counter, which paces preview requests.
        tickCount++;
        updatePreview();

        // Sampled once, so the refresh choice and shiftHeld below see the same state.
        boolean shift = hasShiftDown();

        String typed = search.getValue();
        // a filter typed in the recipe viewer lands in this box
        if (syncing() && typed.equals(seenSearch)) {
            String j = RecipeViewerSearch.get();
            // Only a filter that differs from the one last seen counts as a change made in the
            // viewer.
            if (j != null && !j.equals(lastJei)) {
                lastJei = j; // remember it, so it's taken over only once
                // Updating typed makes the branch below see a change and refresh with the imported
                // text.
                if (!j.equals(typed)) { search.setValue(j); typed = j; }
            }
        }
        // A text change always refreshes fully, and the order is never held for it.
        if (!typed.equals(seenSearch)) {
            // the box is the source of truth: keep the viewer pointed at it
            if (syncing() && !typed.equals(lastJei)) {
                RecipeViewerSearch.set(typed);
                lastJei = typed;
            }
            refresh();
        } else if (menu.clientRevision != seenRevision) {
            // the stock changed - while shift is held, keep the order so the cursor stays on its item
            refresh(shift);
        } else if (shiftHeld && !shift) {
            // When shift is released, the held order gives way to a full re-sort.
            refresh(); // shift released: settle into the normal order
        }
        shiftHeld = shift;
        // Recolors the search text every tick using whatever theme t() returns now.
        search.setTextColor(t().text() & 0xFFFFFF);
    }

    private boolean onBar(double mx, double my) {
        // The scrollbar strip: 10 pixels wide at BAR_X, with the same height as the grid.
        return mx >= leftPos + BAR_X && mx < leftPos + BAR_X + 10
                && my >= topPos + GY - 1 && my < topPos + GY + rows * 18 - 1;
    }

    /** Left edge of the category tabs, poking out from the panel's side. */
    private int tabX() { return leftPos - TAB_W + 3; }
    /**
     * Category tabs are stacked down the left edge, 19 pixels apart by ordinal.
     */
    private int tabY(int i) { return topPos + 6 + i * (TAB_H + 1); }

    /** The category tab under the cursor; only the item view has them. */
    private @Nullable ItemCategories.Category tabAt(double mx, double my) {
        // Category tabs exist only in the plain item view: not in jobs, a bulk mode or All.
        // Outside that view there is nothing to hit.
        if (jobs || mode != null || all || mx < tabX() || mx >= leftPos) return null;
        for (ItemCategories.Category c : ItemCategories.Category.values()) {
            int y = tabY(c.ordinal());
            if (my >= y && my < y + TAB_H) return c;
        }
        return null;
    }

    /**
     * Works like drawTop, turned sideways: the selected tab sticks out 2 pixels further and gets
     * an accent stripe.
     */
    private void drawTab(GuiGraphics g, Theme t, ItemCategories.Category c, int mouseX, int mouseY) {
        boolean selected = c == category;
        int x = tabX() - (selected ? 2 : 0), y = tabY(c.ordinal());
        // The tab reaches one pixel into the panel so the selected tab joins it.
        int right = leftPos + 1;
        boolean hover = !selected && tabAt(mouseX, mouseY) == c;
        g.fill(x + 1, y, right, y + TAB_H, t.border());
        g.fill(x, y + 1, right, y + TAB_H - 1, t.border());
        int fill = selected ? (t.panelAlpha() | (t.panelTop() & 0xFFFFFF))
                : hover ? t.buttonHover()
                        : Theme.withAlpha(t.panelBottom(), 208);
        g.fill(x + 1, y + 1, right, y + TAB_H - 1, fill);
        if (selected) g.fill(x + 1, y + 2, x + 2, y + TAB_H - 2, t.accent());
        g.renderItem(c.icon(), x + 4, y + 1);
        // dim the icon of a category with nothing in it
        boolean empty = c != ItemCategories.Category.ALL && categoryCounts[c.ordinal()] == 0;
        if (empty && !selected) {
            g.pose().pushPose();
            // z 250 puts the dimming layer above the rendered item icon.
            g.pose().translate(0, 0, 250);
            g.fill(x + 4, y + 1, x + 20, y + 17, Theme.withAlpha(t.panelBottom(), 160));
            g.pose().popPose();
        }
    }

    /** Clicks on the tabs outside the panel still count as inside. */
    @Override
    protected boolean hasClickedOutside(double mx, double my, int guiLeft, int guiTop, int button) {
        // Tabs lie outside the panel's rectangle. Excluding them keeps a tab click from counting
        // as a click outside the panel, which the container screen treats as dropping the carried
        // stack.
        return tabAt(mx, my) == null && topAt(mx, my) < 0
                && super.hasClickedOutside(mx, my, guiLeft, guiTop, button);
    }

    // ---- rendering ----

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Drawing order: unselected tabs first, then the panel via super.renderBg, then the
        // selected tabs raised by z 50 so they overlap the panel's edge.
        Theme t = t();
        List<BulkKind> modes = modes();
        // modes.indexOf(null) is 0, so the items view maps to position 1; a bulk mode maps to its
        // index plus one.
        int selectedTop = jobs ? jobsTab() : all ? 0 : modes.indexOf(mode) + 1;
        // unselected tabs go behind the panel, the selected one in front of it
        for (int i = 0; i <= modes.size() + 1; i++)
            if (i != selectedTop)
                drawTop(g, t, i, i != 0 && i <= modes.size() ? modes.get(i - 1) : null, mouseX, mouseY);
        if (mode == null && !all && !jobs)
            for (ItemCategories.Category c : ItemCategories.Category.values())
                if (c != category) drawTab(g, t, c, mouseX, mouseY);
        super.renderBg(g, partialTick, mouseX, mouseY);
        g.pose().pushPose();
        // Lifts the selected tabs above the panel just drawn.
        g.pose().translate(0, 0, 50);
        if (mode == null && !all && !jobs) drawTab(g, t, category, mouseX, mouseY);
        drawTop(g, t, selectedTop, !all && !jobs ? mode : null, mouseX, mouseY);
        g.pose().popPose();
    }

    @Override
    protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
        // Draws the panel's inner parts; the item and bulk contents come later, in render.
        Theme t = t();
        // Jobs get one flat slot-colored area instead of separate slots, since job lines don't
        // follow the 18-pixel grid.
        if (jobs) {
            g.fill(leftPos + GX - 1, topPos + GY - 1, leftPos + GX + COLS * 18 - 1, topPos + GY + rows * 18 - 1,
                    t.slot());
        } else {
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < COLS; c++)
                    Ui.slot(g, t, leftPos + GX + c * 18, topPos + GY + r * 18);
        }
        // Frame behind the borderless search box, highlighted while it has focus.
        Ui.field(g, t, leftPos + 97, topPos + 4, 82, 12, search.isFocused());
        int max = maxScroll();
        // Thumb position is scroll / max, pinned to 0 when there is nothing to scroll.
        Ui.scrollbar(g, t, leftPos + BAR_X, topPos + GY - 1, 10, rows * 18,
                max == 0 ? 0f : (float) scroll / max, max > 0, draggingBar || onBar(mouseX, mouseY));
        // divider between the grid and the right-hand column
        g.fill(leftPos + RIGHT_X - 4, topPos + GY, leftPos + RIGHT_X - 3, topPos + imageHeight - 8,
                Theme.withAlpha(t.border() & 0xFFFFFF, 144));
        Ui.arrow(g, t, leftPos + TerminalMenu.RESULT_X + 3, topPos + 86, 0f, true);
        // Bulk stats are pairs of used and capacity by kind ordinal: kind 2 reads indexes 4 and 5.
        // The items view uses the item totals.
        long used = mode == null ? menu.clientUsed
                : menu.clientBulkStats[mode.ordinal() * 2];
        long cap = mode == null ? menu.clientCapacity
                : menu.clientBulkStats[mode.ordinal() * 2 + 1];
        // A capacity of zero or less reads as empty, which avoids dividing by zero.
        float fill = cap <= 0 ? 0f : (float) used / cap;
        // Above 95 percent is shown as danger and above 80 percent as a warning; 900 of 1000 (0.9)
        // is a warning.
        int color = fill > 0.95f ? t.danger() : fill > 0.8f ? t.warn() : t.accent();
        Ui.bar(g, t, leftPos + RIGHT_X, topPos + 152, 72, 6, fill, color);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        Theme t = t();
        // Title cut to 86 pixels so it stays clear of the search box at x 100.
        String name = Ui.fit(font, title.getString(), 86);
        g.drawString(font, name, 8, 6, t.text(), false);
        g.drawString(font, playerInventoryTitle, 8, inventoryLabelY, t.textDim(), false);
        g.drawString(font, Component.translatable("gui.grimstorage.crafting"), RIGHT_X, GY, t.textDim(), false);
        g.drawString(font, Component.translatable("gui.grimstorage.storage"), RIGHT_X, 141, t.textDim(), false);
        // The items view shows compact used and capacity, the type count and the category name. A
        // bulk mode shows amounts formatted for its kind.
        if (mode == null) {
            String used = Fmt.compact(menu.clientUsed) + " / "
                    + Fmt.compact(menu.clientCapacity);
            g.drawString(font, used, RIGHT_X, 162, t.text(), false);
            g.drawString(font, Component.translatable("gui.grimstorage.types", storedTypes),
                    RIGHT_X, 172, t.textFaint(), false);
            // Both the All view and a category share this line; the jobs label takes its place in
            // the jobs view.
            if (!jobs)
                g.drawString(font, Ui.fit(font, (all ? Component.translatable("gui.grimstorage.kind.all")
                                : Component.translatable(category.langKey())).getString(), 72),
                        RIGHT_X, 190, t.accent(), false);
        } else {
            // Same used and capacity pair as drawExtraBg reads for the bar.
            long used = menu.clientBulkStats[mode.ordinal() * 2];
            long cap = menu.clientBulkStats[mode.ordinal() * 2 + 1];
            g.drawString(font, Fmt.amount(mode, used), RIGHT_X, 162, t.text(), false);
            g.drawString(font, Component.translatable("gui.grimstorage.of", Fmt.amount(mode, cap)),
                    RIGHT_X, 172, t.textFaint(), false);
            if (!jobs) g.drawString(font, modeName(mode), RIGHT_X, 190, t.accent(), false);
        }
        // Jobs show a running count. Items and typed modes show how many cells are in use; untyped
        // pools show neither.
        if (jobs) {
            g.drawString(font, Ui.fit(font, Component.translatable("gui.grimstorage.kind.jobs").getString(), 72),
                    RIGHT_X, 190, t.accent(), false);
            g.drawString(font, Component.translatable("gui.grimstorage.jobs.running",
                    menu.clientJobs.size()), RIGHT_X, 200, t.textFaint(), false);
        } else if (mode == null || mode.typed()) {
            g.drawString(font, Component.translatable("gui.grimstorage.showing", shownCount()),
                    RIGHT_X, 200, t.textFaint(), false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The base render draws the panel, slots and widgets first. The grid contents, overlays
        // and one tooltip follow.
        super.render(g, mouseX, mouseY, partialTick);
        Theme t = t();
        // Filled in while drawing, then used to pick the single tooltip at the end.
        TerminalMenu.Entry hovered = null;
        TerminalMenu.BulkEntry bulkHovered = null;
        List<Component> jobTip = null;
        // Three grid layouts: the job list, a single panel for an untyped pool, or cells of bulk
        // stacks for a typed mode or the All view.
        if (jobs) {
            jobTip = drawJobs(g, t, mouseX, mouseY);
        } else if (!all && (mode == null || !mode.typed())) {
            // A bulk mode that isn't typed draws its pool panel. The plain item view draws nothing
            // here.
            if (mode != null) drawPool(g, t, mode);
        } else {
            // typed bulk stacks, drawn like items
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < COLS; c++) {
                    // break ends only the current row; every later row also breaks at once, so
                    // cells past the last stack stay empty.
                    int idx = (scroll + r) * COLS + c;
                    if (idx >= bulkView.size()) break;
                    TerminalMenu.BulkEntry e = bulkView.get(idx);
                    int x = leftPos + GX + c * 18, y = topPos + GY + r * 18;
                    BulkRender.draw(g, e.key(), x, y);
                    Ui.cornerText(g, font, Fmt.shortAmount(e.key().kind(), e.amount()), x + 17, y + 16, -1,
                            0.6666667f);
                    // Hovering covers the 18-pixel cell, one pixel around the 16-pixel icon.
                    if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                        bulkHovered = e;
                        g.pose().pushPose();
                        g.pose().translate(0, 0, 310);
                        g.fill(x, y, x + 16, y + 16, t.hover());
                        g.pose().popPose();
                    }
                }
            // The empty-mode message appears only in a single typed mode and while the terminal is
            // online. The offline banner covers the other case.
            if (!all && bulkView.isEmpty() && menu.clientOnline) {
                Component none = Component.translatable("gui.grimstorage.bulk.empty", modeName(mode));
                g.drawString(font, none, leftPos + GX + (COLS * 18 - font.width(none)) / 2, topPos + GY + 46,
                        t.textFaint(), false);
            }
        }

        // items follow the bulk stacks in the "All" view
        int offset = all ? bulkView.size() : 0;
        // Read once per frame for the pin markers.
        List<String> pins = ClientConfig.pinned();
        // Items are drawn in the item view and the All view, because mode is null in both. Bulk
        // modes and jobs skip the loop.
        for (int r = 0; r < rows && mode == null && !jobs; r++)
            for (int c = 0; c < COLS; c++) {
                // In the All view the first bulkView.size() cells belong to the stacks drawn
                // above.
                int idx = (scroll + r) * COLS + c - offset;
                // Negative indexes are bulk cells, so they are skipped rather than ending the row.
                if (idx < 0) continue;
                if (idx >= view.size()) break;
                TerminalMenu.Entry e = view.get(idx);
                int x = leftPos + GX + c * 18, y = topPos + GY + r * 18;
                g.renderItem(e.key().stack(), x, y);
                // Small accent square at the top-left corner marking pinned ids.
                if (!pins.isEmpty() && pins.contains(BuiltInRegistries.ITEM.getKey(e.key().item()).toString())) {
                    // pin marker, top-left corner
                    g.pose().pushPose();
                    g.pose().translate(0, 0, 300);
                    g.fill(x - 1, y - 1, x + 3, y + 3, t.accent());
                    g.pose().popPose();
                }
                // Entries with no stock that can't be crafted are dimmed. These are held-order
                // placeholders and learned entries still in their grace period. Stocked entries
                // show their count, and craftable empty ones show a short craft label.
                boolean ghost = e.count() == 0 && !e.craftable();
                if (ghost) {
                    g.pose().pushPose();
                    g.pose().translate(0, 0, 300);
                    g.fill(x, y, x + 16, y + 16, Theme.withAlpha(t.panelBottom() & 0xFFFFFF, 176));
                    g.pose().popPose();
                } else if (e.count() > 0) {
                    Ui.cornerText(g, font, Fmt.compact(e.count()), x + 17, y + 16, -1, 0.6666667f);
                } else {
                    Ui.cornerText(g, font, Component.translatable("gui.grimstorage.craft.short").getString(),
                            x + 17, y + 16, t.accent(), 0.5f);
                }
                // No hover highlight while the popup is open, so the grid doesn't react behind it.
                if (crafting == null && mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                    hovered = e;
                    g.pose().pushPose();
                    g.pose().translate(0, 0, 310);
                    g.fill(x, y, x + 16, y + 16, t.hover());
                    g.pose().popPose();
                }
            }

        // Banner centred over the grid, drawn at z 300 above the items.
        if (!menu.clientOnline) {
            Component off = Component.translatable("gui.grimstorage.terminal.offline");
            g.pose().pushPose();
            g.pose().translate(0, 0, 300);
            int tx = leftPos + GX + (COLS * 18 - font.width(off)) / 2;
            g.fill(tx - 6, topPos + GY + 40, tx + font.width(off) + 6, topPos + GY + 58, Theme.withAlpha(0, 176));
            g.drawString(font, off, tx, topPos + GY + 45, t.danger(), false);
            g.pose().popPose();
        }

        // The overlay is drawn last and returns early, so no tooltip, popup or hoverEntry update
        // happens while it is open.
        if (settingsOpen) {
            renderSettings(g, t, mouseX, mouseY, partialTick);
            return;
        }

        // Stays null while the popup is open, because hovered is only set when crafting is null.
        hoverEntry = hovered;
        // Tab hovers are ignored while the popup is up.
        ItemCategories.Category tab = crafting == null ? tabAt(mouseX, mouseY) : null;
        int top = crafting == null ? topAt(mouseX, mouseY) : -1;
        // Only one tooltip is drawn per frame, in priority order: popup, top tab, bulk stack, job,
        // category tab, item.
        if (crafting != null) {
            renderCraftPopup(g, t, mouseX, mouseY, partialTick);
        } else if (top >= 0) {
            g.renderTooltip(font, topName(top), mouseX, mouseY);
        } else if (bulkHovered != null) {
            // Bulk tooltip lines: the name, the formatted amount, and a hint picked by kind.
            List<Component> lines = new ArrayList<>();
            lines.add(BulkRender.name(bulkHovered.key()));
            BulkKind k = bulkHovered.key().kind();
            lines.add(Component.literal(Fmt.amount(k, bulkHovered.amount())).withStyle(ChatFormatting.GRAY));
            // Fluids, chemicals and experience have their own hints; any other kind uses the pool
            // hint.
            String hint = switch (k) {
                case FLUID -> "gui.grimstorage.bulk.hint_fluid";
                case CHEMICAL -> "gui.grimstorage.bulk.hint_chemical";
                case EXPERIENCE -> "gui.grimstorage.bulk.hint_xp";
                default -> "gui.grimstorage.bulk.hint_pool";
            };
            lines.add(Component.translatable(hint).withStyle(ChatFormatting.DARK_AQUA));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        } else if (jobTip != null) {
            g.renderComponentTooltip(font, jobTip, mouseX, mouseY);
        } else if (tab != null) {
            // Category tooltip with the tab's count from the last refresh.
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable(tab.langKey()));
            lines.add(Component.translatable("gui.grimstorage.tab.count", categoryCounts[tab.ordinal()])
                    .withStyle(ChatFormatting.GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        } else if (hovered != null && menu.getCarried().isEmpty()) {
            // The item tooltip shows only when nothing is held, so it doesn't cover the held
            // stack. It adds the stored count, a craft line for craftable items and a pin line.
            List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(minecraft, hovered.key().stack()));
            lines.add(Component.translatable("gui.grimstorage.terminal.stored", Fmt.big(hovered.count()))
                    .withStyle(ChatFormatting.GRAY));
            // Craftable items in stock are offered "craft more"; empty ones are told that a click
            // crafts.
            if (hovered.craftable())
                lines.add(Component.translatable(hovered.count() > 0 ? "gui.grimstorage.terminal.craft_more"
                        : "gui.grimstorage.terminal.craft_click").withStyle(ChatFormatting.AQUA));
            // Pins are keyed by registry id, the same key refresh uses to rank them.
            boolean pinned = ClientConfig.pinned()
                    .contains(BuiltInRegistries.ITEM.getKey(hovered.key().item()).toString());
            lines.add(Component.translatable(pinned ? "gui.grimstorage.terminal.pinned"
                            : "gui.grimstorage.terminal.pin_hint")
                    .withStyle(pinned ? ChatFormatting.DARK_AQUA : ChatFormatting.DARK_GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    private void drawPool(GuiGraphics g, Theme t, BulkKind kind) {
        // Covers the whole grid with one panel at z 200: an opaque panel-bottom fill, then the
        // slot color.
        int x = leftPos + GX - 1, y = topPos + GY - 1;
        int w = COLS * 18, h = rows * 18;
        boolean xp = kind == BulkKind.EXPERIENCE;
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        g.fill(x, y, x + w, y + h, 0xFF000000 | (t.panelBottom() & 0xFFFFFF));
        g.fill(x, y, x + w, y + h, t.slot());

        long used = menu.clientBulkStats[kind.ordinal() * 2];
        long cap = menu.clientBulkStats[kind.ordinal() * 2 + 1];
        // Fill fraction, 0 when there is no capacity.
        float f = cap <= 0 ? 0 : (float) used / cap;

        // XP lays out tighter, to leave room for its hints below
        int iconY = xp ? 8 : 14, barY = xp ? 46 : 66;
        // Experience uses a tighter layout to leave two hint lines at the bottom.
        int amountY = xp ? 62 : 82, pctY = xp ? 73 : 93;
        g.pose().pushPose();
        // A 16-pixel icon scaled 2x is 32 wide, so w / 2 - 16 centres it.
        g.pose().translate(x + w / 2f - 16, y + iconY, 0);
        g.pose().scale(2f, 2f, 1f);
        g.renderItem(BulkRender.icon(kind), 0, 0);
        g.pose().popPose();
        // Experience leaves out the name line, which is part of the tighter layout.
        if (!xp) {
            Component name = modeName(kind);
            g.drawString(font, name, x + (w - font.width(name)) / 2, y + 52, t.text(), false);
        }

        // energy red, XP green, the rest purple
        int color = kind == BulkKind.ENERGY ? 0xFFFF5A4A
                : xp ? 0xFF7FE03A : t.purple();
        // Energy is drawn red, experience green, and every other kind purple.
        Ui.bar(g, t, x + 12, y + barY, w - 24, 10, f, color);

        // Used and capacity, formatted for the kind.
        String amount = Fmt.amount(kind, used) + " / " + Fmt.amount(kind, cap);
        g.drawString(font, amount, x + (w - font.width(amount)) / 2, y + amountY, t.textDim(), false);
        // No capacity at all shows a no-cells message instead of a percentage.
        String pct = cap <= 0 ? Component.translatable("gui.grimstorage.bulk.no_cells").getString()
                : Math.round(f * 100) + "%";
        // stored points, shown as the level they'd make
        if (xp && cap > 0) {
            // Counts up while the next level's point total is still within the stored points,
            // giving the highest whole level reached. The loop never runs past 21863.
            int lv = 0;
            while (lv < 21863 && Experience.pointsForLevel(lv + 1) <= used) lv++;
            pct += "  \u00b7  " + Component.translatable("gui.grimstorage.xp.levels", lv).getString();
        }
        // The line is tinted warn with no capacity, green for experience, and accent otherwise.
        g.drawString(font, pct, x + (w - font.width(pct)) / 2, y + pctY,
                cap <= 0 ? t.warn() : xp ? color : t.accent(), false);

        // Two hint lines, shown only for experience with cells present.
        if (xp && cap > 0)
            for (int i = 0; i < 2; i++) {
                Component hint = Component.translatable("gui.grimstorage.xp.hint" + (i + 1));
                g.pose().pushPose();
                // Text drawn at 0.75 scale is centred by moving left by 0.375 times its unscaled
                // width, half of its scaled width.
                g.pose().translate(x + w / 2f - font.width(hint) * 0.375f, y + 88 + i * 8, 0);
                g.pose().scale(0.75f, 0.75f, 1f);
                g.drawString(font, hint, 0, 0, t.textFaint(), false);
                g.pose().popPose();
            }
        g.pose().popPose();
    }

    // ---- crafting jobs ----

    /**
     * One row of the jobs list. A job is its two-row header plus one line per
     * step, so scrolling steps is scrolling the list.
     */
    private record JobLine(Payloads.JobView job, @Nullable Payloads.StepView step, int part) {}

    /**
     * Flattens the jobs into 10-pixel lines: two header lines, then one per step. maxScroll,
     * drawJobs and jobControlAt each rebuild it.
     */
    private List<JobLine> jobLines() {
        List<JobLine> out = new ArrayList<>();
        // The search box may not exist yet during the first maxScroll call, so a missing box means
        // an empty query.
        String q = search == null ? "" : search.getValue().toLowerCase(Locale.ROOT).trim();
        for (Payloads.JobView job : menu.clientJobs) {
            // filter by name; a mod search shows every job
            if (!q.isEmpty() && !q.startsWith("@")
                    && !job.info().icon().getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) continue;
            // Part 0 is the header's first row, which carries the name and controls; part 1 only
            // reserves space.
            out.add(new JobLine(job, null, 0));
            out.add(new JobLine(job, null, 1)); // the header takes two rows
            for (Payloads.StepView st : job.steps()) out.add(new JobLine(job, st, 0));
        }
        return out;
    }

    /** Height of one jobs-list row. */
    private static final int SPACING = 10;

    /** Draws text at three-quarter scale. */
    private void small(GuiGraphics g, String text, int x, int y, int color) {
        // Draws the text at three-quarter size from (x, y). Callers divide widths by 0.75 to fit a
        // scaled string.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    /** Edges of the jobs list, matching the item grid. */
    private int jobsLeft() { return leftPos + GX - 1; }
    /**
     * The list has the same horizontal extent as the item grid.
     */
    private int jobsRight() { return leftPos + GX + COLS * 18 - 1; }

    /**
     * Control order from the right edge: index 0 (cancel) is rightmost, followed leftward by
     * pause, down and up.
     */
    private static final StorageNetwork.JobAction[] CONTROLS = {
            StorageNetwork.JobAction.CANCEL, StorageNetwork.JobAction.PAUSE,
            StorageNetwork.JobAction.DOWN, StorageNetwork.JobAction.UP };
    /** Width of one control glyph, in pixels. */
    private static final int CONTROL_W = 10;

    /** The control under the cursor, reading right to left from the list's edge. */
    private int controlAt(double mx, double my, int y) {
        // A control row sits from 1 to SPACING + 1 pixels below the line's top.
        if (my < y + 1 || my >= y + SPACING + 1) return -1;
        for (int c = 0; c < CONTROLS.length; c++) {
            // Column c ends one pixel in from the list's right edge, c widths further left.
            // Because mx < x1 is strict, each hit zone is 9 pixels; for c = 1 it spans right - 20
            // to right - 12.
            int x1 = jobsRight() - 1 - c * CONTROL_W, x0 = x1 - CONTROL_W + 1;
            if (mx >= x0 && mx < x1) return c;
        }
        return -1;
    }

    /** What a control does to whatever job it sits on. */
    private record JobControl(Payloads.JobView job, StorageNetwork.JobAction action) {}

    /**
     * Scans the visible header lines for a control under the cursor and pairs it with that line's
     * job.
     */
    private @Nullable JobControl jobControlAt(double mx, double my) {
        List<JobLine> lines = jobLines();
        int top = topPos + GY - 1;
        // Starting one line above scroll catches a header whose first row has just scrolled off
        // the top.
        for (int i = Math.max(0, scroll - 1); i < lines.size() && i - scroll < rows * 18 / SPACING; i++) {
            JobLine l = lines.get(i);
            // Only the header's first row has controls.
            if (l.step() != null || l.part() != 0) continue; // controls ride the info line
            // Line top, matching drawJobs: the list top plus 10 pixels per line past scroll.
            int c = controlAt(mx, my, top + (i - scroll) * SPACING);
            if (c >= 0) return new JobControl(l.job(), CONTROLS[c]);
        }
        return null;
    }

    /** One control's glyph. */
    private void drawControl(GuiGraphics g, Theme t, StorageNetwork.JobAction a, boolean paused,
                             int x, int y, boolean hot) {
        // Hot controls light up, red for cancel and accent for the rest; idle ones are faint.
        int c = hot ? a == StorageNetwork.JobAction.CANCEL ? t.danger() : t.accent() : t.textFaint();
        int cx = x + CONTROL_W / 2;
        switch (a) {
            case CANCEL -> g.drawString(font, "\u00d7", cx - 3, y + 2, c, false);
            case PAUSE -> {
                // Paused jobs show a play triangle, four columns that shrink toward the tip.
                // Running jobs show two pause bars.
                if (paused) // a play triangle
                    for (int i = 0; i < 4; i++) g.fill(cx - 2 + i, y + 3 + i, cx - 1 + i, y + 10 - i, c);
                else {
                    g.fill(cx - 3, y + 3, cx - 1, y + 9, c);
                    g.fill(cx + 1, y + 3, cx + 3, y + 9, c);
                }
            }
            case UP -> {
                // Rows widen as they go down, from 1 pixel at y + 4 to 7 at y + 7, making an arrow
                // pointing up.
                for (int i = 0; i < 4; i++) g.fill(cx - i, y + 4 + i, cx + i + 1, y + 5 + i, c);
            }
            case DOWN -> {
                // Rows narrow from 7 pixels to 1, making an arrow pointing down.
                for (int i = 0; i < 4; i++) g.fill(cx - 3 + i, y + 4 + i, cx + 4 - i, y + 5 + i, c);
            }
            default -> {}
        }
    }

    /** Draws the job table; returns a tooltip for whatever the cursor is on. */
    private @Nullable List<Component> drawJobs(GuiGraphics g, Theme t, int mouseX, int mouseY) {
        // The list area matches the grid: from one pixel above GY down through rows * 18 pixels.
        int x0 = jobsLeft(), x1 = jobsRight(), y0 = topPos + GY - 1, y1 = y0 + rows * 18;
        List<JobLine> lines = jobLines();
        // The job list can change between frames, so scroll is clamped here too.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        // An empty list means either no jobs at all or a search that hides them all, and each case
        // gets its own message.
        if (lines.isEmpty()) {
            Component none = Component.translatable(menu.clientJobs.isEmpty()
                    ? "gui.grimstorage.jobs.empty" : "gui.grimstorage.jobs.no_match");
            g.drawString(font, none, x0 + (x1 - x0 - font.width(none)) / 2, y0 + 40, t.textDim(), false);
            // The two extra hint lines appear only when there are no jobs at all.
            if (menu.clientJobs.isEmpty())
                for (int i = 0; i < 2; i++) {
                    String hint = Component.translatable("gui.grimstorage.jobs.empty_hint" + (i + 1)).getString();
                    small(g, hint, x0 + (x1 - x0 - (int) (font.width(hint) * 0.75f)) / 2, y0 + 54 + i * 8, t.textFaint());
                }
            return null;
        }

        List<Component> tip = null;
        // Scissor clipping trims header and step lines that hang over the top or bottom edge.
        g.enableScissor(x0, y0, x1, y1);
        int visible = rows * 18 / SPACING;
        // Draws one line beyond the visible count, so a half-visible bottom line still appears,
        // clipped.
        for (int i = Math.max(0, scroll - 1); i < lines.size() && i - scroll <= visible; i++) {
            JobLine l = lines.get(i);
            // Lines above the top, where i is below scroll, get a negative offset and are clipped.
            int y = y0 + (i - scroll) * SPACING;
            Payloads.JobInfo info = l.job().info();
            if (l.step() == null) {
                // The second header row has nothing of its own: the first row draws a 20-pixel
                // block.
                if (l.part() != 0) continue; // the header's second row, drawn with the first
                // Header background spans both of its rows.
                g.fill(x0, y, x1, y + SPACING * 2 - 1, Theme.withAlpha(t.panelTop() & 0xFFFFFF, 192));
                g.renderItem(info.icon(), x0 + 2, y + 2);
                // A warning stripe on the left edge marks a paused job.
                if (info.paused()) g.fill(x0, y, x0 + 2, y + SPACING * 2 - 1, t.warn());
                // the name leaves room for the controls on its right
                String name = Fmt.compact(info.amount()) + "x " + info.icon().getHoverName().getString();
                // The name leaves room for the icon, the margin and the four control glyphs.
                g.drawString(font, Ui.fit(font, name, x1 - x0 - 24 - CONTROLS.length * CONTROL_W), x0 + 21, y + 2,
                        info.paused() ? t.textDim() : t.text(), false);
                // Status width is divided by 0.75 because the text is drawn scaled down.
                small(g, Ui.fit(font, info.status().getString(), (int) ((x1 - x0 - 50) / 0.75f)),
                        x0 + 21, y + 10, t.textDim());
                // Progress is a 0 to 1 fraction, shown rounded to a percentage at the right edge.
                String pct = Math.round(info.progress() * 100) + "%";
                small(g, pct, x1 - 3 - (int) (font.width(pct) * 0.75f), y + 10, t.accent());
                Ui.bar(g, t, x0 + 21, y + 16, x1 - x0 - 24, 3, info.progress(), t.accent());
                // Controls react only while the cursor is inside the list's vertical bounds, so a
                // header clipped at the edge can't be clicked through.
                int hotControl = mouseY >= y0 && mouseY < y1 ? controlAt(mouseX, mouseY, y) : -1;
                for (int c = 0; c < CONTROLS.length; c++)
                    drawControl(g, t, CONTROLS[c], info.paused(), x1 - 1 - (c + 1) * CONTROL_W, y, c == hotControl);

                // A hovered control gets its own tooltip; otherwise hovering the header shows the
                // job's details.
                if (hotControl >= 0) {
                    String key = switch (CONTROLS[hotControl]) {
                        case CANCEL -> "gui.grimstorage.jobs.cancel";
                        case PAUSE -> info.paused() ? "gui.grimstorage.jobs.resume" : "gui.grimstorage.jobs.pause";
                        case UP -> "gui.grimstorage.jobs.up";
                        case DOWN -> "gui.grimstorage.jobs.down";
                        default -> "gui.grimstorage.jobs.top";
                    };
                    // Mutable copy, so the up hint can be appended.
                    tip = new ArrayList<>(List.of(Component.translatable(key)));
                    // Adds the up hint; mouseClicked turns shift with the up button into a move to
                    // the top.
                    if (CONTROLS[hotControl] == StorageNetwork.JobAction.UP)
                        tip.add(Component.translatable("gui.grimstorage.jobs.up_hint").withStyle(ChatFormatting.GRAY));
                } else if (mouseX >= x0 && mouseX < x1 && mouseY >= Math.max(y, y0)
                        && mouseY < Math.min(y + SPACING * 2, y1)) {
                    // Header tooltip: item name, status, and who ordered the job.
                    tip = List.of(info.icon().getHoverName(),
                            Component.literal(info.status().getString()).withStyle(ChatFormatting.GRAY),
                            Component.translatable("gui.grimstorage.jobs.ordered_by", info.source())
                                    .withStyle(ChatFormatting.DARK_GRAY));
                }
            } else {
                // Step rows show a half-size icon of the step's own output, its progress and
                // machine, and how many are in machines.
                Payloads.StepView st = l.step();
                // A step is done once finished reaches total, and busy while any of its items are
                // in machines.
                boolean done = st.finished() >= st.total(), busy = st.inMachines() > 0;
                // the step's own product, not the parent - this is what it's making
                g.pose().pushPose();
                g.pose().translate(x0 + 6, y + 1, 0);
                g.pose().scale(0.5f, 0.5f, 1f);
                g.renderItem(st.output(), 0, 0);
                g.pose().popPose();

                String text = Fmt.compact(st.finished()) + "/" + Fmt.compact(st.total()) + " \u00b7 " + st.machine().getString();
                if (busy) text += " \u00b7 " + Component.translatable("gui.grimstorage.jobs.in_machines", st.inMachines()).getString();
                // Done steps fade, busy ones are tinted purple, and others are dimmed.
                int color = done ? t.textFaint() : busy ? t.purple() : t.textDim();
                small(g, Ui.fit(font, done ? "\u2714 " + text : text, (int) ((x1 - x0 - 20) / 0.75f)), x0 + 17, y + 2, color);

                // Step tooltip over the line's visible part.
                if (mouseX >= x0 && mouseX < x1 && mouseY >= Math.max(y, y0) && mouseY < Math.min(y + SPACING, y1)) {
                    List<Component> stepTip = new ArrayList<>();
                    stepTip.add(st.output().getHoverName());
                    stepTip.add(Component.translatable(st.processing()
                            ? "gui.grimstorage.jobs.step_machine" : "gui.grimstorage.jobs.step_craft", st.machine())
                            .withStyle(ChatFormatting.GRAY));
                    stepTip.add(Component.translatable("gui.grimstorage.jobs.done", st.finished(), st.total())
                            .withStyle(ChatFormatting.GRAY));
                    if (busy) stepTip.add(Component.translatable("gui.grimstorage.jobs.in_machines",
                            st.inMachines()).withStyle(ChatFormatting.LIGHT_PURPLE));
                    tip = stepTip;
                }
            }
        }
        // Turns clipping off before the caller draws tooltips.
        g.disableScissor();
        return tip;
    }

    // ---- crafting preview popup ----

    private int sentAmount = -1;
    /**
     * Tick of the last edit to the amount. Together with sentAmount, the last amount requested, it
     * keeps one request per settled amount.
     */
    private int amountChangedAt;
    private int tickCount;
    /**
     * Popup size, centred horizontally on the panel.
     */
    private static final int CW = 228, CH = 196;
    /** Lines shown at once in the preview, before it scrolls. */
    private static final int PREVIEW_ROWS = 9;
    /**
     * First preview row shown. It is reset on each open, floored at 0 when scrolling and capped
     * while drawing.
     */
    private int previewScroll;

    /**
     * Centres the popup across the panel's width.
     */
    private int craftX() { return leftPos + (imageWidth - CW) / 2; }
    private int craftY() { return topPos + 14; }

    /**
     * Reads the field clamped to 0..1,000,000. An empty field throws NumberFormatException and
     * counts as 0, and the seven-digit maximum 9,999,999 becomes 1,000,000.
     */
    private int typedAmount() {
        // the server plans at most 1,000,000, and a preview is only shown for the amount asked
        try { return Math.min(1_000_000, Math.max(0, Integer.parseInt(craftAmount.getValue()))); }
        catch (NumberFormatException ex) { return 0; }
    }

    /** Asks for a fresh preview once the amount settles. */
    private void updatePreview() {
        // Runs every tick but does nothing unless the popup is open.
        if (crafting == null) return;
        int n = typedAmount();
        // Skips amounts already requested and zero, so an empty field sends nothing.
        if (n == sentAmount || n <= 0) return;
        // a pause in typing, so each keystroke isn't a request
        if (tickCount - amountChangedAt < 4) return;
        // Four ticks have passed since the last edit by now: an edit at tick 100 is sent at tick
        // 104 at the earliest.
        sentAmount = n;
        // The server answers into menu.clientPreview, and previewRows matches it against the
        // current amount.
        PacketDistributor.sendToServer(new Payloads.PreviewRequest(
                menu.containerId, crafting.key().stack(), n));
    }

    /** One row of the preview, as displayed - a section header or a line. */
    private record PreviewRow(@Nullable Payloads.PreviewLine line, @Nullable Component header, int color) {}

    /** The preview flattened into scrollable rows, section by section. */
    private List<PreviewRow> previewRows(Theme t) {
        // Flattens the preview into rows, each a header or a line, in three groups: missing,
        // steps, used. Empty groups add no header.
        List<PreviewRow> rows = new ArrayList<>();
        Payloads.Preview p = menu.clientPreview;
        // A preview for another amount, or none yet, gives no rows, so an old answer is never
        // shown against a new amount.
        if (p == null || p.amount() != typedAmount()) return rows;

        if (!p.missing().isEmpty()) {
            rows.add(new PreviewRow(null, Component.translatable("gui.grimstorage.preview.missing"), t.danger()));
            // Missing lines with a negative amount are notes and are drawn dimmed; real shortfalls
            // are red.
            p.missing().forEach(l -> rows.add(new PreviewRow(l, null,
                    l.amount() < 0 ? t.textDim() : t.danger())));
        }
        if (!p.steps().isEmpty()) {
            rows.add(new PreviewRow(null, Component.translatable("gui.grimstorage.preview.steps"), t.accent()));
            p.steps().forEach(l -> rows.add(new PreviewRow(l, null, t.text())));
        }
        if (!p.used().isEmpty()) {
            rows.add(new PreviewRow(null, Component.translatable("gui.grimstorage.preview.used"), t.textDim()));
            p.used().forEach(l -> rows.add(new PreviewRow(l, null, t.textDim())));
        }
        return rows;
    }

    /**
     * Only called when crafting is set, so the entry is never null in here.
     */
    private void renderCraftPopup(GuiGraphics g, Theme t, int mouseX, int mouseY, float pt) {
        int w = CW, h = CH, x = craftX(), y = craftY();
        g.pose().pushPose();
        // Same layering as the settings overlay: z 400 over the grid, then 10 more for the
        // contents.
        g.pose().translate(0, 0, 400);
        // dim the page behind
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0x80000000);
        Ui.panel(g, t, x, y, w, h);
        g.fill(x + 1, y + 2, x + w - 1, y + h - 1, Theme.withAlpha(t.panelTop(), 240));
        // lift the contents above the popup's own fill
        g.pose().translate(0, 0, 10);

        // item, title, and the amount field up top
        Ui.slot(g, t, x + 9, y + 9);
        // Icon of the item being crafted, in a slot frame.
        g.renderItem(crafting.key().stack(), x + 9, y + 9);
        g.drawString(font, Component.translatable("gui.grimstorage.craft.title"), x + 32, y + 9, t.text(), false);
        String name = crafting.key().stack().getHoverName().getString();
        // leave room for the amount field, or the name runs under it
        g.drawString(font, Ui.fit(font, name, w - 100), x + 32, y + 19, t.accent(), false);

        // Always drawn focused, since typing goes to the field whenever the popup is open.
        Ui.field(g, t, x + w - 64, y + 9, 56, 14, true);
        // Positioned every frame because the field's place depends on leftPos and topPos.
        craftAmount.setPosition(x + w - 60, y + 12);
        craftAmount.setWidth(50);
        craftAmount.setTextColor(t.text() & 0xFFFFFF);
        craftAmount.render(g, mouseX, mouseY, pt);

        Ui.rule(g, t, x + 8, y + 30, w - 16);

        // the preview, grouped: what's missing, what it crafts, what it uses
        int listY = y + 36, listH = 12 * PREVIEW_ROWS;
        // Background for nine 12-pixel rows, 108 pixels in all.
        g.fill(x + 8, listY - 1, x + w - 8, listY + listH + 1, t.slot());
        List<PreviewRow> rows = previewRows(t);
        Payloads.Preview p = menu.clientPreview;
        // Fresh means the answer matches the typed amount. Until then a working note shows and the
        // confirm button stays off.
        boolean fresh = p != null && p.amount() == typedAmount();

        // one long list, scrolled rather than cut off at the bottom
        int max = Math.max(0, rows.size() - PREVIEW_ROWS);
        // Caps the scroll here, since mouseScrolled only stops it at 0.
        previewScroll = Math.max(0, Math.min(previewScroll, max));
        if (!fresh)
            small(g, Component.translatable("gui.grimstorage.preview.working").getString(),
                    x + 12, listY + 4, t.textFaint());
        // Draws up to PREVIEW_ROWS rows starting at previewScroll.
        for (int i = 0; i < PREVIEW_ROWS && i + previewScroll < rows.size(); i++) {
            PreviewRow r = rows.get(i + previewScroll);
            int ry = listY + i * 12;
            // Section headers are drawn as colored text, without an icon.
            if (r.header() != null) { // a section header, not a line
                small(g, r.header().getString(), x + 11, ry + 3, r.color());
                continue;
            }
            Payloads.PreviewLine l = r.line();
            // A negative amount marks a note, drawn indented under the line above.
            if (l.amount() < 0) {
                // a negative amount marks a note under the line above
                small(g, Ui.fit(font, "\u21b3 " + l.by().getString(), (int) ((w - 30) / 0.75f)), x + 18, ry + 3, r.color());
                continue;
            }
            // Half-size item icon.
            g.pose().pushPose();
            g.pose().translate(x + 13, ry + 2, 0);
            g.pose().scale(0.5f, 0.5f, 1f);
            g.renderItem(l.item(), 0, 0);
            g.pose().popPose();
            // A line with an item reads "amount x name", with its description added when present.
            // An empty item puts the amount before the description instead.
            String text = Fmt.compact(l.amount()) + "x " + l.item().getHoverName().getString();
            // no item: the amount goes with its description instead
            if (l.item().isEmpty())
                text = Fmt.compact(l.amount()) + " " + l.by().getString();
            else if (!l.by().getString().isEmpty())
                text += "  \u00b7  " + l.by().getString();
            // Width is divided by 0.75 to fit text that is drawn scaled.
            small(g, Ui.fit(font, text, (int) ((w - 36) / 0.75f)), x + 24, ry + 3, r.color());
        }
        // A thumb on the right shows the scroll position when rows exceed the view.
        if (max > 0) {
            // The thumb is proportional, at least 8 pixels. With 18 rows it is 108 * 9 / 18 = 54
            // pixels and moves (108 - 54) * scroll / 9.
            int barH = Math.max(8, listH * PREVIEW_ROWS / rows.size());
            int barY = listY + (listH - barH) * previewScroll / max;
            g.fill(x + w - 11, barY, x + w - 9, barY + barH, t.accentDim());
        }

        // the verdict, under the list
        int fy = listY + listH + 6;
        // The verdict under the list, shown only for a fresh preview.
        if (fresh) {
            // A feasible plan shows its time. Otherwise the message depends on whether anything is
            // missing, and counts missing lines with amounts of 0 or more, so notes are left out
            // of the count.
            Component s = p.ok()
                    ? Component.translatable("gui.grimstorage.preview.time",
                    Fmt.duration(p.seconds()))
                    : Component.translatable(p.missing().isEmpty()
                    ? "gui.grimstorage.preview.cant" : "gui.grimstorage.preview.short",
                    p.missing().stream().filter(m -> m.amount() >= 0).count());
            small(g, s.getString(), x + 10, fy, p.ok() ? t.ok() : t.danger());
        }

        // buttons along the bottom
        craftGo.active = fresh && p.ok();
        // Confirm is on only for a fresh, feasible preview; Enter in keyPressed checks the same
        // flag.
        craftGo.setPosition(x + 8, y + h - 24);
        craftCancel.setPosition(x + w - 68, y + h - 24);
        craftGo.render(g, mouseX, mouseY, pt);
        craftCancel.render(g, mouseX, mouseY, pt);

        g.pose().popPose();
    }

    /**
     * A null entry sends an empty stack; the insert actions use this, since they concern the held
     * stack.
     */
    private void send(@Nullable TerminalMenu.Entry e, int action) {
        PacketDistributor.sendToServer(new Payloads.TerminalClick(
                menu.containerId, e == null ? ItemStack.EMPTY : e.key().stack(), action));
    }

    /**
     * Opens the popup for an entry, with the amount preset to 1 and selected.
     */
    private void openCraft(TerminalMenu.Entry e) {
        crafting = e;
        craftAmount.setValue("1");
        // the last preview is for the last item; this one starts clean
        menu.clientPreview = null;
        // -1 can't equal any amount, so the first settled amount is always sent.
        sentAmount = -1;
        previewScroll = 0;
        // Backdating the last edit by 10 ticks clears the 4-tick wait, so the preview for 1 is
        // requested on the next tick.
        amountChangedAt = tickCount - 10; // first look is immediate
        // Each edit restamps the time, restarting the wait before a request.
        craftAmount.setResponder(v -> amountChangedAt = tickCount);
        craftAmount.setFocused(true);
        craftAmount.moveCursorToEnd(false);
        // Highlighting from 0 to the end selects the "1", so the first digit typed replaces it.
        craftAmount.setHighlightPos(0); // selected, so typing replaces "1"
        search.setFocused(false);
        // Moves focus from the search box to the amount field.
        setFocused(craftAmount);
    }

    /**
     * Closes the popup; nothing is sent, and any preview already received stays in the menu.
     */
    private void closeCraft() {
        crafting = null;
        craftAmount.setFocused(false);
        setFocused(null);
    }

    /**
     * Sends the craft for the typed amount when it parses as positive, then closes the popup
     * either way.
     */
    private void confirmCraft() {
        if (crafting == null) return;
        int n;
        try { n = Integer.parseInt(craftAmount.getValue()); }
        catch (NumberFormatException ex) { n = 0; }
        if (n > 0)
            PacketDistributor.sendToServer(new Payloads.TerminalCraft(
                    menu.containerId, crafting.key().stack(), n));
        closeCraft();
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // While the overlay is open every click is consumed. A click outside its rectangle closes
        // it.
        if (settingsOpen) {
            // a copy, since the size button rebuilds the list
            for (GrimButton b : new ArrayList<>(settingButtons))
                if (b.mouseClicked(mx, my, button)) return true;
            // The same 166 by SETTINGS_H rectangle that renderSettings draws.
            int x = settingsX(), y = settingsY();
            if (mx < x || mx >= x + 166 || my < y || my >= y + SETTINGS_H) settingsOpen = false;
            return true;
        }
        // While the popup is open every click is consumed: the amount field, the two buttons, or
        // nothing.
        if (crafting != null) {
            if (craftAmount.mouseClicked(mx, my, button)) {
                craftAmount.setFocused(true);
                return true;
            }
            // The buttons handle their own hit tests, so both are offered the click.
            craftGo.mouseClicked(mx, my, button);
            craftCancel.mouseClicked(mx, my, button);
            return true;
        }
        int top = topAt(mx, my);
        // Top-row tab clicks come first.
        if (top >= 0) {
            // The jobs tab keeps the current mode and All flag underneath it, so leaving jobs
            // returns to the same grid.
            if (top == jobsTab()) {
                if (!jobs) {
                    jobs = true;
                    lastJobs = true;
                    scroll = 0;
                    // Click sound only on an actual switch.
                    minecraft.getSoundManager().play(
                            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.6f));
                }
                return true;
            }
            // Position 0 is All. Other positions map to modes(), where position 1 is items.
            boolean nextAll = top == 0;
            BulkKind next = nextAll ? null : modes().get(top - 1);
            // Changes only if something differs, and saves the choice in the statics for the next
            // opening.
            if (jobs || next != mode || nextAll != all) {
                jobs = false;
                lastJobs = false;
                mode = next;
                lastMode = next;
                all = nextAll;
                lastAll = nextAll;
                scroll = 0;
                // Rebuilds the lists for the new mode, which also repopulates bulkView.
                refresh();
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.6f));
            }
            return true;
        }
        // In the jobs view a grid click can only hit a job control.
        if (jobs) {
            if (inGrid(mx, my)) {
                search.setFocused(false);
                JobControl control = jobControlAt(mx, my);
                if (control != null) {
                    // Clicks between controls are consumed without doing anything.
                    StorageNetwork.JobAction a = control.action();
                    // shift-up sends the job straight to the front
                    if (a == StorageNetwork.JobAction.UP && hasShiftDown()) a = StorageNetwork.JobAction.TOP;
                    // The action is sent as its enum ordinal along with the job's id.
                    PacketDistributor.sendToServer(new Payloads.JobCommand(menu.containerId,
                            control.job().info().id(), a.ordinal()));
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(),
                            1f, a == StorageNetwork.JobAction.CANCEL ? 0.5f : 0.8f));
                }
                return true;
            }
            if (onBar(mx, my)) {
                draggingBar = true;
                dragBar(my);
                return true;
            }
            // Right-clicking the search box clears it, as in the item view.
            if (button == 1 && search.isMouseOver(mx, my)) {
                search.setValue("");
                return true;
            }
            return super.mouseClicked(mx, my, button);
        }
        // Bulk mode grid clicks.
        if (mode != null && inGrid(mx, my)) {
            search.setFocused(false);
            // Experience with an empty hand: right-click sends action 2, shift-click 1, and a
            // plain click 0.
            if (mode == BulkKind.EXPERIENCE && menu.getCarried().isEmpty()) {
                int action = button == 1 ? 2 : hasShiftDown() ? 1 : 0;
                PacketDistributor.sendToServer(new Payloads.TerminalXp(menu.containerId, action));
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.4f));
            } else if (mode.typed() && !menu.getCarried().isEmpty()) {
                // A typed mode with a held stack sends the clicked stack's key, or an empty
                // Optional over an empty cell.
                TerminalMenu.BulkEntry e = bulkAt(mx, my);
                PacketDistributor.sendToServer(new Payloads.TerminalBulkClick(menu.containerId,
                        mode.ordinal(), Optional.ofNullable(e == null ? null : e.key())));
            }
            return true;
        }
        // All view: only clicks on a bulk cell are handled here; item cells fall through to the
        // item handling below.
        if (all && inGrid(mx, my)) {
            TerminalMenu.BulkEntry b = bulkAt(mx, my);
            if (b != null) {
                search.setFocused(false);
                BulkKind k = b.key().kind();
                // Same experience and typed-stack handling as in a single mode, but for the kind
                // of the stack clicked.
                if (k == BulkKind.EXPERIENCE && menu.getCarried().isEmpty()) {
                    int action = button == 1 ? 2 : hasShiftDown() ? 1 : 0;
                    PacketDistributor.sendToServer(new Payloads.TerminalXp(menu.containerId, action));
                    minecraft.getSoundManager().play(
                            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.4f));
                } else if (k.typed() && !menu.getCarried().isEmpty()) {
                    PacketDistributor.sendToServer(new Payloads.TerminalBulkClick(menu.containerId,
                            k.ordinal(), Optional.of(b.key())));
                }
                return true;
            }
        }
        // Category tab clicks, possible only in the item view.
        ItemCategories.Category tab = tabAt(mx, my);
        if (tab != null) {
            if (tab != category) {
                category = tab;
                lastCategory = tab;
                scroll = 0;
                refresh();
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.6f));
            }
            return true;
        }
        // A scrollbar click jumps to the cursor and starts a drag.
        if (onBar(mx, my)) {
            draggingBar = true;
            dragBar(my);
            return true;
        }
        // Item grid clicks; every click inside the grid is consumed.
        if (inGrid(mx, my)) {
            search.setFocused(false);
            // In the All view this is null over bulk cells, which were handled above only when a
            // stack was there.
            TerminalMenu.Entry e = entryAt(mx, my);
            ItemStack carried = menu.getCarried();
            // Holding a stack always deposits it, whatever is under the cursor.
            if (!carried.isEmpty()) {
                // deposit what's held: all of it, or one on right-click
                send(null, button == 1 ? TerminalMenu.INSERT_ONE : TerminalMenu.INSERT_ALL);
            } else if (e != null && hasAltDown()) {
                // alt-click toggles a pin
                List<String> pins = ClientConfig.pinned();
                // Pins are keyed by registry id, so pinning one item pins every stack of that
                // item.
                String id = BuiltInRegistries.ITEM.getKey(e.key().item()).toString();
                // remove returns false when the id isn't pinned, so the same click adds it
                // instead.
                if (!pins.remove(id)) pins.add(id);
                ClientConfig.setPinned(pins);
                refresh();
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 1.2f));
            } else if (e != null && (e.count() > 0 || e.craftable())) {
                // The popup opens for a craftable item that has no stock, or on a ctrl-click or
                // middle-click. Otherwise shift extracts to the inventory, right-click takes half
                // and left-click a stack.
                boolean wantsCraft = e.craftable() && (e.count() == 0 || hasControlDown() || button == 2);
                if (wantsCraft) openCraft(e);
                else if (hasShiftDown()) send(e, TerminalMenu.EXTRACT_TO_INVENTORY);
                else if (button == 1) send(e, TerminalMenu.EXTRACT_HALF);
                else if (button == 0) send(e, TerminalMenu.EXTRACT_STACK);
            }
            return true;
        }
        // Right-clicking the search box clears it; the next tick sees the change and refreshes.
        if (button == 1 && search.isMouseOver(mx, my)) {
            search.setValue("");
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    private void dragBar(double my) {
        int max = maxScroll();
        if (max <= 0) return;
        // Maps the cursor onto the track, with a 7-pixel lead-in and 15 pixels reserved for the
        // thumb. For 6 rows the track is 93 pixels; halfway with max 4 gives scroll 2.
        double f = (my - (topPos + GY - 1) - 7.0) / (rows * 18 - 15.0);
        // The fraction is clamped to 0..1 before rounding, so dragging past either end stops at
        // the limit.
        scroll = (int) Math.round(Math.max(0.0, Math.min(1.0, f)) * max);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // While dragging, every drag event moves the bar, even outside it.
        if (draggingBar) {
            dragBar(my);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Any release ends a drag, whichever button.
        draggingBar = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // In the popup the wheel scrolls the preview one row per notch; renderCraftPopup caps the
        // top end.
        if (crafting != null) {
            previewScroll = Math.max(0, previewScroll - (int) Math.signum(sy));
            return true;
        }
        // The overlay consumes scrolling.
        if (settingsOpen) return true;
        if (!inGrid(mx, my) && !onBar(mx, my)) {
            // scrolling over the category tabs steps through them
            if (tabAt(mx, my) != null) {
                int n = ItemCategories.Category.values().length;
                // Scrolling over the tabs steps through the categories and wraps: scrolling up
                // from the first category goes to the last.
                category = ItemCategories.Category.values()[Math.floorMod(category.ordinal() - (int) Math.signum(sy), n)];
                lastCategory = category;
                scroll = 0;
                refresh();
                return true;
            }
            return super.mouseScrolled(mx, my, sx, sy);
        }
        // One row per notch, clamped to 0..maxScroll. In the jobs view that is one line.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(sy)));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The overlay consumes every key; only Escape does anything, closing it.
        if (settingsOpen) {
            if (key == GLFW.GLFW_KEY_ESCAPE) settingsOpen = false;
            return true;
        }
        if (crafting != null) {
            // Escape closes the popup and leaves the screen open.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                closeCraft();
                return true;
            }
            // Every key but Enter goes to the amount field, so a focused field keeps the inventory
            // key from closing the screen.
            if (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_KP_ENTER) {
                craftAmount.keyPressed(key, scan, mods);
                return true;
            }
            // Enter confirms only when the button would be active.
            if (craftGo.active) confirmCraft();
            return true;
        }
        // Keys go to a focused search box, except Escape, which falls through to the base handler.
        if (search.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) {
            search.keyPressed(key, scan, mods);
            return true;
        }
        // R shows the hovered item in the recipe viewer
        if (key == GLFW.GLFW_KEY_R && hoverEntry != null && ViewerShow.available()) {
            ViewerShow.show(hoverEntry.key().stack());
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // While the popup is open, typed characters go to the amount field, whose digit filter
        // rejects anything else.
        if (crafting != null) return craftAmount.charTyped(c, mods);
        return super.charTyped(c, mods);
    }

}
