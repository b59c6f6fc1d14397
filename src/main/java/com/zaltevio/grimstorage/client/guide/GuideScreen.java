package com.zaltevio.grimstorage.client.guide;

import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.ThemeToggle;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.guide.GuideData;
import com.zaltevio.grimstorage.recipe.InfusingRecipe;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

import org.lwjgl.glfw.GLFW;

/**
 * The guide book: chapters listed on the left, the current page on the right.
 *
 * Each page can carry the items it talks about and one recipe illustration
 * (crafting, smelting or infusing). Long text is split over several pages, and
 * the last page of a topic holds the illustration beneath its text.
 *
 * Themed like the other Grim screens, and it remembers the last page read while
 * the game is still running.
 */
public class GuideScreen extends Screen {

    private static final int W = 336;
    private static final int H = 212;
    // The contents sidebar width.
    private static final int SIDE = 108;
    private static final int ROW = 14;
    private static final int PX = SIDE + 10;
    private static final int PW = W - SIDE - 20;
    private static final int TEXT_TOP = 26;
    // The bottom edge every page ends at; prose and illustration share it.
    private static final int BOTTOM = TEXT_TOP + 162;
    private static final int LINE = 10;
    // Height of the gap between paragraphs.
    private static final int GAP = 4;
    private static final int ITEMS_H = 24;
    private static final int RECIPE_H = 64;

    /**
     * One divider, or one line of prose already indented and bulleted the way
     * the page draws it.
     *
     * @param text null for a divider
     */
    private record Line(@Nullable FormattedCharSequence text, int indent, boolean bullet) {
        int height() {
            return text == null ? GAP : LINE;
        }
    }

    /** One page: a title, prose, and whatever is drawn beneath it. */
    private record View(String title, List<Line> lines, List<ItemStack> items, @Nullable RecipeHolder<?> recipe) {
    }

    private List<GuideData.Chapter> chapters = List.of();
    // The book split into pages, one list per chapter.
    private final List<List<View>> views = new ArrayList<>();
    private int chapter = lastChapter;
    private int page = lastPage;
    private int left;
    private int top;
    private GrimButton prev;
    private GrimButton next;
    // Set while drawing the book; reset every frame.
    private ItemStack hoveredStack = ItemStack.EMPTY;

    /**
     * Static, so the position survives closing the book for as long as the game runs. New screens
     * start from it.
     */
    private static int lastChapter;
    private static int lastPage;

    public GuideScreen() {
        super(Component.translatable("item.grimstorage.guide_book"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new GuideScreen());
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;
        // Reloaded and re-laid out on every init. The accent colour is baked into the text during
        // layout, so a theme change shows in prose only after init runs again.
        chapters = GuideBook.load();
        views.clear();
        for (GuideData.Chapter c : chapters) {
            List<View> list = new ArrayList<>();
            for (GuideData.Page p : c.pages()) {
                list.addAll(layout(p));
            }
            // A chapter with no topics still gets one blank page, so views.get(chapter).get(page)
            // always has an entry.
            if (list.isEmpty()) {
                list.add(new View(c.title(), List.of(), List.of(), null));
            }
            views.add(list);
        }
        // The book can shrink between openings. When views is empty, chapter 0 >= 0 resets both
        // indices, and drawBook handles the empty case.
        if (chapter >= views.size()) {
            chapter = 0;
            page = 0;
        }
        if (!views.isEmpty() && page >= views.get(chapter).size()) {
            page = 0;
        }
        // The arrows page through the whole book.
        prev = addRenderableWidget(new GrimButton(left + PX, top + H - 19, 22, 14,
                Component.literal("<"), b -> flip(-1)));
        next = addRenderableWidget(new GrimButton(left + W - 32, top + H - 19, 22, 14,
                Component.literal(">"), b -> flip(1)));
        addRenderableWidget(new ThemeToggle(left + W - 16, top + 6));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Turns the markers in a line into styled runs: **bold** and `accent`. */
    private static Component styled(String text, Theme t) {
        MutableComponent out = Component.empty();
        StringBuilder buf = new StringBuilder();
        boolean bold = false;
        boolean code = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Only a doubled ** toggles bold and a lone * stays literal. An unclosed marker styles
            // the rest of the paragraph, since each paragraph is styled separately.
            boolean toggleBold = ch == '*' && i + 1 < text.length() && text.charAt(i + 1) == '*';
            if (toggleBold || ch == '`') {
                if (!buf.isEmpty()) {
                    Style st = Style.EMPTY.withBold(bold);
                    if (code) {
                        // Style colours are RGB, so the alpha byte is dropped.
                        st = st.withColor(t.accent() & 0xFFFFFF);
                    }
                    out.append(Component.literal(buf.toString()).withStyle(st));
                    buf.setLength(0);
                }
                if (toggleBold) {
                    bold = !bold;
                    i++;
                } else {
                    code = !code;
                }
            } else {
                buf.append(ch);
            }
        }
        if (!buf.isEmpty()) {
            Style st = Style.EMPTY.withBold(bold);
            if (code) {
                st = st.withColor(t.accent() & 0xFFFFFF);
            }
            out.append(Component.literal(buf.toString()).withStyle(st));
        }
        return out;
    }

    /**
     * Lays one topic out over as many pages as its text needs; the last page
     * also carries the topic's items and recipe beneath the text.
     */
    private List<View> layout(GuideData.Page p) {
        Theme t = Theme.get();
        List<Line> lines = new ArrayList<>();
        String[] paragraphs = p.text().split("\n");
        for (int i = 0; i < paragraphs.length; i++) {
            String para = paragraphs[i];
            boolean bullet = para.startsWith("- ");
            int indent = bullet ? 8 : 0;
            // Bullets lose their "- " prefix and wrap 8 px narrower. Only the first wrapped line
            // gets the dot.
            var split = font.split(styled(bullet ? para.substring(2) : para, t), PW - indent);
            for (int j = 0; j < split.size(); j++) {
                lines.add(new Line(split.get(j), indent, bullet && j == 0));
            }
            // Breathing room between paragraphs - but not between bullets, which
            // want to read as a list.
            if (i < paragraphs.length - 1 && !(bullet && paragraphs[i + 1].startsWith("- "))) {
                lines.add(new Line(null, 0, false));
            }
        }

        List<ItemStack> items = new ArrayList<>();
        for (ResourceLocation id : p.items()) {
            Item item = BuiltInRegistries.ITEM.get(id);
            // Unknown ids resolve to air in the item registry and are skipped.
            if (item != Items.AIR) {
                items.add(new ItemStack(item));
            }
        }

        RecipeHolder<?> recipe = null;
        // Outside a world there is no recipe manager, so the recipe is omitted and its space is
        // not reserved.
        if (p.recipe() != null && minecraft.level != null) {
            recipe = minecraft.level.getRecipeManager().byKey(p.recipe()).orElse(null);
        }

        int extras = (items.isEmpty() ? 0 : ITEMS_H) + (recipe == null ? 0 : RECIPE_H);
        int full = BOTTOM - TEXT_TOP;
        int last = full - extras;
        List<View> out = new ArrayList<>();
        List<Line> current = new ArrayList<>();
        int used = 0;
        // Height of the text not yet placed.
        int remaining = lines.stream().mapToInt(Line::height).sum();
        for (Line line : lines) {
            // Once the rest of the text fits above the illustration, the page
            // shrinks to leave room for it.
            int capacity = remaining <= last ? last : full;
            // A non-empty page is required before breaking, so a line taller than the capacity
            // still gets placed instead of spinning out empty pages.
            if (used + line.height() > capacity && !current.isEmpty()) {
                out.add(new View(p.title(), current, List.of(), null));
                current = new ArrayList<>();
                used = 0;
                // Never start a fresh page with a divider.
                if (line.text() == null) {
                    // A dropped divider still counts against remaining, or the shrink to last
                    // would trigger late.
                    remaining -= line.height();
                    continue;
                }
            }
            current.add(line);
            used += line.height();
            remaining -= line.height();
        }
        // The last page carries the items and the recipe.
        out.add(new View(p.title(), current, items, recipe));
        return out;
    }

    private void flip(int dir) {
        if (views.isEmpty()) {
            return;
        }
        int p = page + dir;
        int c = chapter;
        if (p < 0) {
            if (c == 0) {
                return;
            }
            c--;
            p = views.get(c).size() - 1;
        } else if (p >= views.get(c).size()) {
            if (c == views.size() - 1) {
                return;
            }
            c++;
            p = 0;
        }
        go(c, p);
    }

    private void go(int c, int p) {
        if (c != chapter || p != page) {
            // The sound plays only when the position actually changes, so clicking the open
            // chapter's first page is silent.
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
        }
        chapter = c;
        page = p;
        // Remember, so reopening lands where you left off.
        lastChapter = c;
        lastPage = p;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        for (int i = 0; i < chapters.size(); i++) {
            // This row rectangle matches the highlight in drawBook.
            int y = top + 22 + i * ROW;
            if (mx >= left + 6 && mx < left + SIDE && my >= y && my < y + ROW) {
                go(i, 0);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling up (sy > 0) goes back a page.
        flip(sy > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_PAGE_DOWN || key == GLFW.GLFW_KEY_D) {
            flip(1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_A) {
            flip(-1);
            return true;
        }
        // The inventory key closes the book.
        if (minecraft.options.keyInventory.matches(key, scan)) {
            onClose();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        if (!hoveredStack.isEmpty()) {
            g.renderTooltip(font, hoveredStack, mouseX, mouseY);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The panorama shows only outside a world; the book is drawn over the
        // dimmed background.
        if (minecraft.level == null) {
            renderPanorama(g, partialTick);
        }
        renderTransparentBackground(g);
        drawBook(g, mouseX, mouseY);
    }

    private void drawBook(GuiGraphics g, int mouseX, int mouseY) {
        Theme t = Theme.get();
        // drawBook runs inside super.render, so hoveredStack is set fresh before render draws the
        // tooltip over everything.
        hoveredStack = ItemStack.EMPTY;
        Ui.panel(g, t, left, top, W, H);
        g.fill(left + SIDE + 2, top + 6, left + SIDE + 3, top + H - 6,
                Theme.withAlpha(t.border() & 0xFFFFFF, 0x90));

        // Contents.
        g.drawString(font, Component.translatable("gui.grimstorage.guide.contents"),
                left + 8, top + 8, t.textDim(), false);
        for (int i = 0; i < chapters.size(); i++) {
            GuideData.Chapter c = chapters.get(i);
            int y = top + 22 + i * ROW;
            boolean sel = i == chapter;
            boolean hover = mouseX >= left + 6 && mouseX < left + SIDE && mouseY >= y && mouseY < y + ROW;
            if (sel || hover) {
                g.fill(left + 6, y, left + SIDE - 1, y + ROW - 1,
                        sel ? Theme.withAlpha(t.accentDim(), 0xA0) : t.hover());
            }
            if (sel) {
                g.fill(left + 6, y, left + 7, y + ROW - 1, t.accent());
            }
            // Chapter icon at three-quarter size.
            g.pose().pushPose();
            g.pose().translate(left + 9, y + 1, 0);
            g.pose().scale(0.75F, 0.75F, 1.0F);
            g.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(c.icon())), 0, 0);
            g.pose().popPose();
            String name = Ui.fit(font, c.title(), SIDE - 30);
            g.drawString(font, name, left + 23, y + 3, sel ? t.text() : t.textDim(), false);
        }

        if (views.isEmpty()) {
            g.drawString(font, Component.translatable("gui.grimstorage.guide.missing"),
                    left + PX, top + 30, t.danger(), false);
            return;
        }
        List<View> pages = views.get(chapter);
        View v = pages.get(page);

        // Page title and rule.
        g.drawString(font, Ui.fit(font, v.title(), PW - 20), left + PX, top + TEXT_TOP - 17, t.text(), false);
        Ui.rule(g, t, left + PX, top + TEXT_TOP - 6, PW);

        int y = top + TEXT_TOP;
        for (Line line : v.lines()) {
            if (line.text() != null) {
                if (line.bullet()) {
                    g.fill(left + PX + 2, y + 3, left + PX + 5, y + 6, t.accent());
                }
                g.drawString(font, line.text(), left + PX + line.indent(), y, t.text(), false);
            }
            y += line.height();
        }

        // The tail below the prose is the illustration's.
        int by = top + BOTTOM - (v.recipe() == null ? 0 : RECIPE_H) - (v.items().isEmpty() ? 0 : ITEMS_H);
        if (!v.items().isEmpty()) {
            int x = left + PX + 1;
            for (ItemStack s : v.items()) {
                // PW is 208 and slots step 19 px from offset 1, so at most 11 items fit.
                if (x + 17 > left + PX + PW) {
                    break; // stop at the page edge
                }
                Ui.slot(g, t, x, by + 3);
                drawStack(g, s, x, by + 3, mouseX, mouseY);
                x += 19;
            }
            by += ITEMS_H;
        }
        if (v.recipe() != null) {
            drawRecipe(g, t, v.recipe(), left + PX, by, mouseX, mouseY);
        }

        // Position of this page within the whole book, for the progress bar.
        int total = 0;
        int index = 0;
        for (int c = 0; c < views.size(); c++) {
            if (c == chapter) {
                index = total + page;
            }
            total += views.get(c).size();
        }

        // Each arrow is disabled at its end of the book.
        prev.active = chapter > 0 || page > 0;
        next.active = chapter < views.size() - 1 || page < pages.size() - 1;

        // Page counter between the arrows, with a progress bar beneath.
        String counter = Component.translatable("gui.grimstorage.guide.page", page + 1, pages.size()).getString();
        g.drawString(font, counter, left + PX + (PW - font.width(counter)) / 2, top + H - 16, t.textDim(), false);
        // index / (total - 1) runs 0 to 1 across the whole book. With a single page the bar is
        // full, which also avoids dividing by zero.
        Ui.bar(g, t, left + PX + 28, top + H - 5, PW - 56, 2, total <= 1 ? 1F : (float) index / (total - 1), t.accentDim());
    }

    private void drawStack(GuiGraphics g, ItemStack s, int x, int y, int mouseX, int mouseY) {
        if (s.isEmpty()) {
            return;
        }
        g.renderItem(s, x, y);
        g.renderItemDecorations(font, s, x, y);
        if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
            hoveredStack = s;
        }
    }

    /** Cycles an ingredient that names several items, once a second. */
    private static ItemStack cycle(Ingredient ing) {
        ItemStack[] options = ing.getItems();
        if (options.length == 0) {
            return ItemStack.EMPTY;
        }
        // The index comes from wall-clock seconds, so all cycling slots change together.
        return options[(int) ((System.currentTimeMillis() / 1000) % options.length)];
    }

    /** A small illustration of one recipe: grid, arrow, result. */
    private void drawRecipe(GuiGraphics g, Theme t, RecipeHolder<?> holder, int x, int y, int mouseX, int mouseY) {
        Recipe<?> recipe = holder.value();
        ItemStack result = recipe.getResultItem(minecraft.level.registryAccess());
        g.fill(x, y + 2, x + PW, y + RECIPE_H - 2, Theme.withAlpha(t.slot(), 0x50));

        int gx = x + 6;
        int gy = y + 8;
        String kind;
        if (recipe instanceof InfusingRecipe inf) {
            kind = "gui.grimstorage.guide.recipe.infusing";
            // Up to three ingredients, stacked in a column.
            for (int i = 0; i < 3; i++) {
                Ui.slot(g, t, gx, gy + i * 18 - 1);
                if (i < inf.ingredients().size()) {
                    drawStack(g, cycle(inf.ingredients().get(i)), gx, gy + i * 18 - 1, mouseX, mouseY);
                }
            }
        } else if (recipe instanceof AbstractCookingRecipe cook) {
            kind = "gui.grimstorage.guide.recipe.smelting";
            Ui.slot(g, t, gx + 18, gy + 17);
            // Only the first ingredient is drawn for cooking recipes.
            drawStack(g, cycle(cook.getIngredients().get(0)), gx + 18, gy + 17, mouseX, mouseY);
        } else {
            kind = "gui.grimstorage.guide.recipe.crafting";
            // Shapeless recipes fill the grid three wide. For a shaped recipe of width 2,
            // ingredient 3 lands at column 1, row 1.
            int w = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
            NonNullList<Ingredient> ingredients = recipe.getIngredients();
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    Ui.slot(g, t, gx + c * 18, gy + r * 18 - 1);
                }
            }
            for (int i = 0; i < ingredients.size(); i++) {
                int c = i % w;
                int r = i / w;
                // Ingredients beyond the 3x3 grid are not drawn.
                if (r < 3 && c < 3) {
                    drawStack(g, cycle(ingredients.get(i)), gx + c * 18, gy + r * 18 - 1, mouseX, mouseY);
                }
            }
        }

        Ui.arrow(g, t, gx + 64, gy + 21, 1.0F, false);
        Ui.bigSlot(g, t, gx + 98, gy + 17);
        drawStack(g, result, gx + 98, gy + 17, mouseX, mouseY);

        Component label = Component.translatable(kind).withStyle(ChatFormatting.ITALIC);
        g.drawString(font, label, x + PW - 6 - font.width(label), gy + 40, t.textFaint(), false);
    }
}
