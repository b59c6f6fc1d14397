/*
 * Tests the guide book. One test checks how many books a join hands out under the GIVE_GUIDE
 * setting. It then opens the book and moves through it with keys, a click and the scroll wheel.
 * Page position is read from which of the back ("<") and forward (">") buttons are active after a
 * frame. A second test loads the chapters with a language that has no guide of its own. The
 * selected language is shared client state, so it is put back to en_us after each test.
 */
package com.zaltevio.grimstorage.client.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.ServerConfig;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.guide.GuideData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class GuideTest {
    private final Minecraft mc = Minecraft.getInstance();

    /**
     * Without this reset, a language chosen here would carry into later tests that read English
     * text.
     */
    @AfterEach
    void english() {
        mc.getLanguageManager().setSelected("en_us");
    }

    /** J20: a first join gives one guide book (if the config says so), a rejoin none; it opens and pages the guide. */
    @Test
    void guideBookGivenOnceOpensAndPagesThrough() {
        TestWorld w = new TestWorld();
        // The test world's own player counts as a first join and must hold exactly one book.
        assertEquals(1, books(w.player));
        // GIVE_GUIDE is turned off before Alex joins. The finally block turns it back on even if
        // the assertion fails, so other tests are not affected.
        ServerConfig.GIVE_GUIDE.set(false);
        try {
            assertEquals(0, books(w.game.join("Alex")));
        } finally {
            ServerConfig.GIVE_GUIDE.set(true);
        }
        // The first player is removed and Steve joins with the setting back on; this join must
        // still give no book.
        w.game.server().getPlayerList().remove(w.player);
        ServerPlayer again = w.game.join("Steve");
        assertEquals(0, books(again));

        mc.getLanguageManager().setSelected("en_gb");
        again.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Registration.GUIDE_BOOK.get()));
        again.useItem();
        GuideScreen guide = assertInstanceOf(GuideScreen.class, mc.screen);
        // The lists are [back, forward]: on the first page only forward is active, and after two
        // Right presses only back is.
        assertEquals(List.of(false, true), arrows(guide));
        guide.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        assertEquals(List.of(true, true), arrows(guide));
        guide.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        assertEquals(List.of(true, false), arrows(guide));
        // A click at this point, left of centre and above it, takes the guide back to the state
        // where only forward is active.
        guide.mouseClicked(guide.width / 2 - 160, guide.height / 2 - 84, 0);
        assertEquals(List.of(false, true), arrows(guide));
        guide.mouseScrolled(0, 0, 0, -1);
        guide.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(mc.screen);
        again.useItem();
        // After the scroll and Escape, the reopened guide has both arrows active, so it does not
        // start over at the first page.
        assertEquals(List.of(true, true), arrows((GuideScreen) mc.screen));
    }

    /** J20: a language with no guide of its own reads the English one. */
    @Test
    void guideFallsBackToEnglish() {
        new TestWorld();
        mc.getLanguageManager().setSelected("fr_fr");
        List<GuideData.Chapter> chapters = GuideBook.load();
        // With fr_fr selected, the first chapter's title must still be the English "Soul
        // Infusing".
        assertEquals("Soul Infusing", chapters.get(0).title());
    }

    private static int books(ServerPlayer player) {
        int n = 0;
        // This counts slots that hold a guide book, not how many items those stacks contain.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(Registration.GUIDE_BOOK.get())) n++;
        }
        return n;
    }

    /** Whether the back and forward arrows can be pressed, after a frame is drawn. */
    private static List<Boolean> arrows(GuideScreen guide) {
        guide.render(new GuiGraphics(), 0, 0, 0);
        // String.matches needs the whole label to be "<" or ">". The list follows the order of
        // children(), so the back arrow comes first.
        return guide.children().stream().filter(b -> b.getMessage().getString().matches("[<>]"))
                .map(AbstractWidget::isActive).toList();
    }
}
