/*
 * Draws a storage controller screen from the menu's client-side status snapshot. It shows a
 * capacity bar, stat chips, per-kind bulk usage chips, and a scrollable list of up to four jobs
 * with cancel hotspots. Background shapes are drawn in drawExtraBg in screen coordinates, and text
 * is drawn in renderLabels relative to the panel origin, so both share the same layout numbers. A
 * toggled access overlay is drawn after the base render at a raised depth, and while it is open it
 * takes keys and clicks. Access edits and job cancels go to the server as payloads keyed by the
 * menu's container id, and the screen only redraws whatever state the menu holds afterwards.
 */
package com.zaltevio.grimstorage.client;

import com.zaltevio.grimstorage.client.ui.GrimButton;
import com.zaltevio.grimstorage.client.ui.Theme;
import com.zaltevio.grimstorage.client.ui.Ui;
import com.zaltevio.grimstorage.menu.ControllerMenu;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.util.Fmt;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Controller UI: summary + a job queue with cancel buttons. The header button
 * opens an access panel that edits the core's owner and trusted-player list.
 */
public class ControllerScreen extends GrimScreen<ControllerMenu> {

    /**
     * Top of the job list in panel-relative units: drawExtraBg and overCancel add topPos to it,
     * while renderLabels uses it as is because labels are drawn relative to the panel.
     */
    private static final int JOB_Y = 140;
    private static final int JOB_H = 22;
    /**
     * Number of visible job rows; scroll picks which job fills the first of them.
     */
    private static final int JOBS_SHOWN = 4;

    /**
     * Index of the first shown job, kept within 0 to max(0, jobs - JOBS_SHOWN) by containerTick
     * and mouseScrolled.
     */
    private int scroll;

    // Access panel.
    private boolean accessOpen;
    /**
     * Only accessButton is added as a renderable widget; the others are rendered in renderAccess
     * and fed clicks in mouseClicked by hand, so they stay hidden and inert while the panel is
     * closed.
     */
    private GrimButton accessButton, modeButton, claimButton, addButton, doneButton;
    private EditBox nameBox;
    private static final int AW = 180, AH = 196;
    /**
     * Trusted rows listed in the panel; any beyond this are summed up as "+N".
     */
    private static final int TRUSTED_SHOWN = 6;

    public ControllerScreen(ControllerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, 210, 238);
        // Moves the inherited player-inventory label far off the panel so it never shows.
        this.inventoryLabelY = 10000;
    }

    @Override
    protected void init() {
        super.init();
        accessButton = addRenderableWidget(new GrimButton(leftPos + imageWidth - 34, topPos + 4, 15, 12,
                Component.literal("⚿"), b -> accessOpen = !accessOpen));
        accessButton.setTooltip(Tooltip.create(
                Component.translatable("gui.grimstorage.access")));

        int x = ax(), y = ay(); // recomputed in render too, but event handlers need it
        // The mode and claim buttons occupy the same rectangle; renderAccess and mouseClicked use
        // only one of them, picked by whether the core has an owner.
        modeButton = new GrimButton(x + 8, y + 42, AW - 16, 14, Component.empty(), b -> edit(Payloads.AccessEdit.TOGGLE_OPEN, ""));
        claimButton = new GrimButton(x + 8, y + 42, AW - 16, 14,
                Component.translatable("gui.grimstorage.access.claim"), b -> edit(Payloads.AccessEdit.CLAIM, ""), true);

        nameBox = new EditBox(font, x + 11, y + AH - 42, 116, 10,
                Component.translatable("gui.grimstorage.access.name"));
        nameBox.setBordered(false);
        nameBox.setMaxLength(16);
        nameBox.setHint(Component.translatable("gui.grimstorage.access.name").withColor(t().textFaint()));
        addButton = new GrimButton(x + AW - 48, y + AH - 45, 40, 14,
                Component.translatable("gui.grimstorage.access.add"), b -> {
            // Blank input is ignored; the trimmed name is sent and the box is cleared at once,
            // without waiting for the server to accept it.
            if (!nameBox.getValue().isBlank()) {
                edit(Payloads.AccessEdit.TRUST, nameBox.getValue().trim());
                nameBox.setValue("");
            }
        });
        // Closes the panel locally only; nothing is sent.
        doneButton = new GrimButton(x + 8, y + AH - 24, AW - 16, 16,
                Component.translatable("gui.done"), b -> accessOpen = false, true);
    }

    /**
     * Centres the panel horizontally, e.g. imageWidth 210 and AW 180 give leftPos + 15.
     */
    private int ax() { return leftPos + (imageWidth - AW) / 2; }
    private int ay() { return topPos + 20; }

    /**
     * The server applies the edit; the panel only changes once menu.clientAccess is refreshed with
     * new data.
     */
    private void edit(int action, String name) {
        PacketDistributor.sendToServer(new Payloads.AccessEdit(menu.containerId, action, name));
    }

    /**
     * Row i sits at ay() + 74 + 12i, so row 0 is at +74 and row 5 at +134. Rendering, the overflow
     * line and the remove hit test all use this, which keeps them aligned.
     */
    private int trustedRowY(int i) { return ay() + 74 + i * 12; }

    private void renderAccess(GuiGraphics g, int mouseX, int mouseY, float pt) {
        Theme t = t();
        Payloads.AccessInfo a = menu.clientAccess;
        int x = ax(), y = ay();
        // The panel pops up over the controller UI: dim the controller panel,
        // then draw on a raised layer above it.
        g.pose().pushPose();
        // Pushes the overlay in front of everything the base screen drew.
        g.pose().translate(0, 0, 400);
        // Half-transparent black over the whole controller panel.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0x80000000);
        Ui.panel(g, t, x, y, AW, AH);
        g.fill(x + 1, y + 2, x + AW - 1, y + AH - 1, Theme.withAlpha(t.panelTop(), 240));
        // Text sits slightly above the panel background.
        g.pose().translate(0, 0, 10);
        g.drawString(font, Component.translatable("gui.grimstorage.access"), x + 8, y + 8, t.text(), false);
        Ui.rule(g, t, x + 8, y + 18, AW - 16);

        // Access info has not arrived yet; the pose is popped before returning so the push stays
        // balanced.
        if (a == null) {
            g.drawString(font, Component.translatable("gui.grimstorage.controller.loading"),
                    x + 8, y + 26, t.textDim(), false);
            g.pose().popPose();
            return;
        }

        // An empty owner string means the core is unclaimed.
        boolean owned = !a.owner().isEmpty();
        // Owner line.
        g.drawString(font, owned
                        ? Component.translatable("gui.grimstorage.access.owner", a.owner())
                        : Component.translatable("gui.grimstorage.access.no_owner"),
                x + 8, y + 26, owned ? t.accent() : t.warn(), false);

        // Open/private toggle, or the claim button when the core is unclaimed.
        GrimButton top = owned ? modeButton : claimButton;
        // The mode label and tooltip are refreshed every frame, even on frames where the claim
        // button is the one shown.
        modeButton.setMessage(Component.translatable(a.open()
                ? "gui.grimstorage.access.open" : "gui.grimstorage.access.private"));
        modeButton.setTooltip(Tooltip.create(
                Component.translatable("gui.grimstorage.access.mode.tooltip")));
        // Players without manage rights still see the button, but greyed out and inactive.
        top.active = a.canManage();
        top.render(g, mouseX, mouseY, pt);

        // Trusted list.
        g.drawString(font, Component.translatable("gui.grimstorage.access.trusted_list", a.trusted().size()),
                x + 8, y + 62, t.textDim(), false);
        if (a.trusted().isEmpty()) {
            small(g, Component.translatable("gui.grimstorage.access.none").getString(), x + 10, y + 76, t.textFaint());
        }
        for (int i = 0; i < Math.min(TRUSTED_SHOWN, a.trusted().size()); i++) {
            int ry = trustedRowY(i);
            // Alternating row colours.
            g.fill(x + 8, ry, x + AW - 8, ry + 11, i % 2 == 0 ? t.button() : t.buttonHover());
            g.drawString(font, a.trusted().get(i), x + 11, ry + 2, t.text(), false);
            if (a.canManage()) {
                // This hover rectangle is the same one mouseClicked tests before sending UNTRUST.
                boolean hot = mouseX >= x + AW - 20 && mouseX < x + AW - 9 && mouseY >= ry && mouseY < ry + 11;
                g.drawString(font, "×", x + AW - 17, ry + 2, hot ? t.danger() : t.textFaint(), false);
            }
        }
        // E.g. 9 trusted players: rows 0 to 5 are listed and "+3" is drawn where row 6 would be.
        if (a.trusted().size() > TRUSTED_SHOWN) {
            small(g, "+" + (a.trusted().size() - TRUSTED_SHOWN), x + 10, trustedRowY(TRUSTED_SHOWN) + 1, t.textFaint());
        }

        // Add row (management requires claimed ownership).
        if (a.canManage() && owned) {
            Ui.field(g, t, x + 8, y + AH - 45, AW - 60, 14, nameBox.isFocused());
            // Passes only the low 24 bits of the theme text colour.
            nameBox.setTextColor(t.text() & 0xFFFFFF);
            nameBox.render(g, mouseX, mouseY, pt);
            addButton.render(g, mouseX, mouseY, pt);
        } else if (owned) {
            small(g, Component.translatable("gui.grimstorage.access.owner_only").getString(),
                    x + 10, y + AH - 40, t.textFaint());
        }
        doneButton.render(g, mouseX, mouseY, pt);
        g.pose().popPose();
    }

    /**
     * Draws text at 75% size with its top-left corner at (x, y).
     */
    private void small(GuiGraphics g, String text, int x, int y, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.render(g, mouseX, mouseY, pt);
        // The overlay is drawn after the base screen so it covers it.
        if (accessOpen) renderAccess(g, mouseX, mouseY, pt);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While the panel is open no key reaches the base handler; Escape closes just the panel,
        // not the screen.
        if (accessOpen) {
            if (key == GLFW.GLFW_KEY_ESCAPE) { accessOpen = false; return true; }
            if (nameBox.isFocused()) {
                // Enter in the name box acts like clicking the add button.
                if (key == GLFW.GLFW_KEY_ENTER
                        || key == GLFW.GLFW_KEY_KP_ENTER) {
                    addButton.onPress();
                } else {
                    nameBox.keyPressed(key, scan, mods);
                }
            }
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Typed characters go only to a focused name box and are never forwarded to the base
        // screen while the panel is open.
        if (accessOpen) return nameBox.isFocused() && nameBox.charTyped(c, mods);
        return super.charTyped(c, mods);
    }

    /**
     * i is the visible row, not the job index. The cancel square is 12x12 at the right edge, from
     * jy + 5 to jy + 17, in screen coordinates.
     */
    private boolean overCancel(int i, double mx, double my) {
        int jy = topPos + JOB_Y + i * JOB_H;
        return mx >= leftPos + imageWidth - 24 && mx < leftPos + imageWidth - 12
                && my >= jy + 5 && my < jy + 17;
    }

    /** A stat chip: value over a small label. */
    private void chip(GuiGraphics g, Theme t, int x, int y, int w, String value, Component label) {
        // A 24-pixel-tall slot-coloured box with a 2-pixel accent stripe on its left.
        g.fill(x, y, x + w, y + 24, t.slot());
        g.fill(x, y, x + 2, y + 24, t.accentDim());
        g.drawString(font, value, x + 6, y + 3, t.text(), false);
        g.pose().pushPose();
        g.pose().translate(x + 6, y + 14, 0f);
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, label, 0, 0, t.textFaint(), false);
        g.pose().popPose();
    }

    @Override
    protected void drawExtraBg(GuiGraphics g, int mouseX, int mouseY) {
        Theme t = t();
        Payloads.ControllerStatus c = menu.clientStatus;
        int x = leftPos + 8, w = imageWidth - 16;
        // Capacity bar.
        float frac = c == null || c.capacity() <= 0 ? 0f : (float) c.used() / c.capacity();
        int bar = frac > 0.95f ? t.danger() : frac > 0.80f ? t.warn() : t.accent();
        Ui.bar(g, t, x, topPos + 32, w, 8, frac, bar);
        if (c != null) {
            // The four network stats as chips.
            int cw = (w - 9) / 4;
            chip(g, t, x, topPos + 56, cw, Fmt.compact(c.types()),
                    Component.translatable("gui.grimstorage.chip.types"));
            chip(g, t, x + cw + 3, topPos + 56, cw, Integer.toString(c.cells()),
                    Component.translatable("gui.grimstorage.chip.cells"));
            chip(g, t, x + 2 * (cw + 3), topPos + 56, cw, Integer.toString(c.drives()),
                    Component.translatable("gui.grimstorage.chip.drives"));
            chip(g, t, x + 3 * (cw + 3), topPos + 56, cw, Integer.toString(c.members()),
                    Component.translatable("gui.grimstorage.chip.blocks"));
        }
        if (c != null) {
            // Bulk summary: one visual chip per available bulk kind with a usage bar.
            int available = 0;
            for (BulkKind k : BulkKind.values()) if (k.available()) available++;
            // E.g. w 194 with three available kinds gives (194 - 6) / 3 = 62. Math.max keeps the
            // divisor at 1 when no kind is available, and then the loop draws nothing.
            int chipW = (w - 3 * (available - 1)) / Math.max(1, available);
            int shown = 0;
            for (BulkKind k : BulkKind.values()) {
                if (!k.available()) continue;
                int cx = x + shown * (chipW + 3);
                int cy = topPos + 86;
                // bulkStats holds [used, capacity] pairs at ordinal*2 and ordinal*2+1; if the
                // array is too short for this kind, both read as 0.
                long used = c.bulkStats().length > k.ordinal() * 2 + 1 ? c.bulkStats()[k.ordinal() * 2] : 0L;
                long cap = c.bulkStats().length > k.ordinal() * 2 + 1 ? c.bulkStats()[k.ordinal() * 2 + 1] : 0L;
                g.fill(cx, cy, cx + chipW, cy + 36, t.slot());
                g.renderItem(BulkRender.icon(k), cx + 3, cy + 3);
                // The switch has no default, so it names every BulkKind constant.
                int fill = switch (k) {
                    case FLUID -> 0xFF3F8FFF;
                    case CHEMICAL -> 0xFF8FE04A;
                    case ENERGY -> 0xFFFF5A4A;
                    case SOURCE -> t.purple();
                    case EXPERIENCE -> 0xFF7FE03A;
                };
                // A kind with no capacity shows an empty bar.
                Ui.bar(g, t, cx + 3, cy + 28, chipW - 6, 5, cap <= 0 ? 0f : (float) used / cap, fill);
                shown++;
            }
        }
        // Job rows.
        g.fill(x, topPos + JOB_Y - 1, x + w, topPos + JOB_Y + JOB_H * JOBS_SHOWN + 1, t.slot());
        if (c == null) return;
        List<Payloads.JobInfo> jobs = c.jobs();
        // Stops at the fourth row or at the end of the list, whichever comes first.
        for (int i = 0; i < JOBS_SHOWN && i + scroll < jobs.size(); i++) {
            Payloads.JobInfo j = jobs.get(i + scroll);
            int jy = topPos + JOB_Y + i * JOB_H;
            g.fill(x + 1, jy + 1, x + w - 1, jy + JOB_H - 1, i % 2 == 0 ? t.button() : t.buttonHover());
            Ui.bar(g, t, x + 26, jy + JOB_H - 5, w - 56, 3, j.progress(), t.accent());
            boolean hover = overCancel(i, mouseX, mouseY);
            // Same rectangle as overCancel; it is drawn solid when hovered and faint otherwise.
            int cx = leftPos + imageWidth - 24, cy = jy + 5;
            g.fill(cx, cy, cx + 12, cy + 12, hover ? t.danger() : Theme.withAlpha(t.danger(), 0x60));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        Theme t = t();
        Payloads.ControllerStatus c = menu.clientStatus;
        if (c == null) {
            g.drawString(font, Component.translatable("gui.grimstorage.controller.loading"), 8, 20, t.textDim(), false);
            return;
        }
        // A non-empty problem message takes precedence over the online/offline state.
        boolean warn = !c.problem().getString().isEmpty();
        Component state = warn ? c.problem() : Component.translatable(c.active()
                ? "gui.grimstorage.controller.online" : "gui.grimstorage.controller.offline");
        int dot = warn ? t.danger() : c.active() ? t.ok() : t.danger();
        g.fill(8, 21, 12, 25, dot);
        g.drawString(font, state, 16, 19, warn ? t.danger() : (c.active() ? t.text() : t.danger()), false);

        String usage = Fmt.big(c.used()) + " / " + Fmt.big(c.capacity());
        g.drawString(font, usage, 8, 43, t.textDim(), false);
        // Shown right-aligned only when there is a positive singular count.
        if (c.singular() > 0) {
            String suffix = "+" + Fmt.compact(c.singular());
            g.drawString(font, suffix, imageWidth - 8 - font.width(suffix), 43, t.purple(), false);
        }

        int available = 0;
        for (BulkKind k : BulkKind.values()) if (k.available()) available++;
        // Same layout as drawExtraBg, but relative to the panel: imageWidth - 16 equals w there.
        int chipW = (imageWidth - 16 - 3 * (available - 1)) / Math.max(1, available);
        int shown = 0;
        for (BulkKind k : BulkKind.values()) {
            if (!k.available()) continue;
            int cx = 8 + shown * (chipW + 3);
            long used = c.bulkStats().length > k.ordinal() * 2 + 1 ? c.bulkStats()[k.ordinal() * 2] : 0L;
            long cap = c.bulkStats().length > k.ordinal() * 2 + 1 ? c.bulkStats()[k.ordinal() * 2 + 1] : 0L;
            // A dash marks a kind with no capacity.
            String value = cap <= 0L ? "-" : Fmt.shortAmount(k, used);
            Component title = Component.translatable("gui.grimstorage.chip." + k.id());
            // Shrinks the value to fit beside the 16-pixel icon, capped at 0.7. E.g. chipW 62 and
            // a value 60 pixels wide give scale 40/60 ≈ 0.67.
            float scale = Math.min(0.7f, (chipW - 22f) / Math.max(1, font.width(value)));
            float titleScale = Math.min(0.7f, (chipW - 4f) / Math.max(1, font.width(title)));
            g.pose().pushPose();
            // Chip top is 86, so the value sits 3 pixels down and the title at 107, above the bar
            // at 114.
            g.pose().translate(cx + 21, 89, 0);
            g.pose().scale(scale, scale, 1f);
            g.drawString(font, value, 0, 0, t.text(), false);
            g.pose().popPose();
            g.pose().pushPose();
            g.pose().translate(cx + 3, 107, 0);
            g.pose().scale(titleScale, titleScale, 1f);
            g.drawString(font, title, 0, 0, t.textFaint(), false);
            g.pose().popPose();
            shown++;
        }

        g.drawString(font, Component.translatable("gui.grimstorage.controller.jobs", c.jobs().size()), 8, 129, t.textDim(), false);
        List<Payloads.JobInfo> jobs = c.jobs();
        if (jobs.isEmpty()) g.drawString(font, Component.translatable("gui.grimstorage.controller.no_jobs"), 14, 147, t.textFaint(), false);
        for (int i = 0; i < JOBS_SHOWN && i + scroll < jobs.size(); i++) {
            Payloads.JobInfo j = jobs.get(i + scroll);
            int jy = JOB_Y + i * JOB_H;
            g.renderItem(j.icon(), 11, jy + 3);
            g.drawString(font,
                    Ui.fit(font, Fmt.compact(j.amount()) + "x " + j.icon().getHoverName().getString(), imageWidth - 64),
                    32, jy + 3, t.text(), false);
            g.pose().pushPose();
            g.pose().translate(32, jy + 12, 0);
            g.pose().scale(0.7f, 0.7f, 1f);
            // copy() makes the append act on a new component, leaving the status held by the
            // snapshot untouched.
            g.drawString(font, j.status().copy().append(" · " + j.source()), 0, 0, t.textDim(), false);
            g.pose().popPose();
            // Cancel glyph.
            g.drawString(font, "x", imageWidth - 21, jy + 7, 0xFFFFFFFF, false);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // While the panel is open, clicks never reach the job cancels or the base screen.
        if (accessOpen) {
            Payloads.AccessInfo a = menu.clientAccess;
            if (a != null) {
                boolean owned = !a.owner().isEmpty();
                // Only managers can click the top button, the remove marks, the name box and the
                // add button.
                if (a.canManage()) {
                    GrimButton top = owned ? modeButton : claimButton;
                    if (top.mouseClicked(mx, my, button)) return true;
                    for (int i = 0; i < Math.min(TRUSTED_SHOWN, a.trusted().size()); i++) {
                        int ry = trustedRowY(i);
                        if (mx >= ax() + AW - 20 && mx < ax() + AW - 9 && my >= ry && my < ry + 11) {
                            edit(Payloads.AccessEdit.UNTRUST, a.trusted().get(i));
                            return true;
                        }
                    }
                    // Clicking anywhere else in the panel unfocuses the name box.
                    if (owned) {
                        boolean inBox = nameBox.mouseClicked(mx, my, button);
                        nameBox.setFocused(inBox);
                        if (inBox) return true;
                        if (addButton.mouseClicked(mx, my, button)) return true;
                    }
                }
            }
            // Its result is ignored; the outside-click check below runs either way.
            doneButton.mouseClicked(mx, my, button);
            // Click outside the panel closes it.
            if (mx < ax() || mx >= ax() + AW || my < ay() || my >= ay() + AH) accessOpen = false;
            return true;
        }
        Payloads.ControllerStatus c = menu.clientStatus;
        if (c != null) {
            // Visible row i maps to job i + scroll.
            for (int i = 0; i < JOBS_SHOWN && i + scroll < c.jobs().size(); i++) {
                if (overCancel(i, mx, my)) {
                    PacketDistributor.sendToServer(new Payloads.CancelJob(menu.containerId,
                            c.jobs().get(i + scroll).id()));
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // the job list can shrink under the scroll
        Payloads.ControllerStatus c = menu.clientStatus;
        // When the list is shorter than JOBS_SHOWN the inner min goes negative and the max lifts
        // it to 0. E.g. scroll 2 with jobs shrinking from 6 to 5 becomes 1.
        scroll = Math.max(0, Math.min(scroll, c == null ? 0 : c.jobs().size() - JOBS_SHOWN));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        Payloads.ControllerStatus c = menu.clientStatus;
        int max = c == null ? 0 : Math.max(0, c.jobs().size() - JOBS_SHOWN);
        // A positive sy (wheel up) moves one job toward the top. The event is always consumed,
        // even when there is nothing to scroll.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(sy)));
        return true;
    }
}
