/*
 * Drives the mod's client screens the way a player would: blocks are placed in a test world, used
 * with an empty hand, and the resulting screen is ticked, drawn and clicked or typed into. The
 * helpers share the one Minecraft instance and the current TestWorld. Each action ends in frame(),
 * so the server's reply reaches the client before the next check. Results are read back through
 * the open menu, the client config or chat, so every assertion sees state that went through the
 * screen.
 */
package com.zaltevio.grimstorage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltevio.grimstorage.ClientConfig;
import com.zaltevio.grimstorage.GrimStorage;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.TestWorld;
import com.zaltevio.grimstorage.menu.BlockMenus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ScreensTest {
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Each test builds a new world and stores it here first; every helper below depends on it.
     */
    private TestWorld w;

    /** J22: every menu opens its own screen, which draws a frame and ticks. */
    @Test
    void everyMenuOpensItsScreen() {
        w = new TestWorld();
        // Insertion order fixes where each block is placed. A screen class may appear under more
        // than one block, as Filter and BusScreen do.
        Map<ItemLike, Class<?>> screens = new LinkedHashMap<>();
        screens.put(Registration.CONTROLLER.get(), ControllerScreen.class);
        screens.put(Registration.DRIVE.get(), SimpleScreens.Drive.class);
        screens.put(Registration.TERMINAL.get(), TerminalScreen.class);
        screens.put(Registration.ASSEMBLER.get(), SimpleScreens.Assembler.class);
        screens.put(Registration.INTERFACE.get(), SimpleScreens.Filter.class);
        screens.put(Registration.PROCESSING_INTERFACE.get(), SimpleScreens.Processing.class);
        screens.put(Registration.STOCK_KEEPER.get(), StockKeeperScreen.class);
        screens.put(Registration.VOID_FILTER.get(), SimpleScreens.Filter.class);
        screens.put(Registration.IMPORT_BUS.get(), BusScreen.class);
        screens.put(Registration.WIRELESS_EXPORT_BUS.get(), BusScreen.class);
        screens.put(Registration.MACHINE_BUS.get(), MachineBusScreen.class);
        screens.put(Registration.WIRELESS_MACHINE_BUS.get(), MachineBusScreen.class);
        screens.put(Registration.CHEST_LINK.get(), ChestLinkScreen.class);
        screens.put(Registration.REDSTONE_EMITTER.get(), EmitterScreen.class);
        screens.put(Registration.SOUL_INFUSER.get(), SimpleScreens.Infuser.class);
        int i = 0;
        for (var e : screens.entrySet()) {
            // Each x is taken from i before the increment in the z argument. So i = 0 gives (-3,
            // 64, 2), i = 7 gives (4, 64, 2), i = 8 gives (-3, 64, -2) and i = 14 gives (3, 64,
            // -2). That makes two rows of up to eight blocks that never overlap.
            BlockPos pos = new BlockPos(i % 8 - 3, 64, i++ < 8 ? 2 : -2);
            w.place(pos, e.getKey());
            assertInstanceOf(e.getValue(), open(pos), e.getKey().toString());
            // Each screen is closed before the next block is used, so the instance check always
            // looks at a freshly opened screen.
            mc.screen.onClose();
        }
        BlockPos cable = new BlockPos(0, 64, 3);
        w.place(cable, Registration.CABLE.get());
        // Using the export bus item on the cable's top face attaches the bus to the cable. Using
        // the cable afterwards must open a bus screen as well.
        w.use(cable, Direction.UP, new ItemStack(Registration.EXPORT_BUS.get()));
        assertInstanceOf(BusScreen.class, open(cable));
        mc.screen.onClose();
        // The cards open their screens from the hand, not from a block, so frame() is called
        // directly in place of open().
        w.useItem(new ItemStack(Registration.RECIPE_CARD.get()));
        assertInstanceOf(SimpleScreens.RecipeCard.class, frame());
        w.useItem(new ItemStack(Registration.PROCESSING_CARD.get()));
        assertInstanceOf(SimpleScreens.ProcessingCard.class, frame());
    }

    /** J22: the machine bus, emitter and stock keeper screens' buttons and boxes set their device, as its menu reports. */
    @Test
    void deviceScreensAnswerClicksAndTyping() {
        w = new TestWorld();
        BlockPos machine = new BlockPos(1, 64, 2), emitter = new BlockPos(-1, 64, 2), keeper = new BlockPos(-2, 64, 2);
        w.place(new BlockPos(0, 64, 2), Registration.CONTROLLER.get());
        w.place(machine, Registration.MACHINE_BUS.get());
        w.place(emitter, Registration.REDSTONE_EMITTER.get());
        w.place(keeper, Registration.STOCK_KEEPER.get());

        BlockMenus.MachineBus m = menu(machine);
        // The starting values are read first so the test holds whatever defaults the bus has. Each
        // button's label shows the current state, so the label to click is built from them.
        boolean learns = m.learns(), fuels = m.fuels();
        click("Learning: " + (learns ? "On" : "Off"));
        click("Refuel: " + (fuels ? "On" : "Off"));
        // Both values are read from the same menu object after the clicks, so both toggles must
        // have reached it through the screen.
        assertEquals(List.of(!learns, !fuels), List.of(m.learns(), m.fuels()));

        BlockMenus.Emitter em = menu(emitter);
        click("At or Above");
        // Clicking the Amount box focuses it, so the type() call that follows goes into that box.
        click("Amount");
        type("12");
        // Mode 1 is what "At or Above" must set, and 12 is the typed amount after Enter.
        assertEquals(List.of(1, 12), List.of(em.mode(), em.amount()));

        BlockMenus.StockKeeper k = menu(keeper);
        Screen s = mc.screen;
        // The x offset 8 + 2 * 18 picks the third 18-pixel column from the panel's left edge. That
        // selects the slot whose target is read at index 2 below.
        s.mouseClicked(s.width / 2 - 88 + 8 + 2 * 18, s.height / 2 - 83 + 41, 0);
        click("Amount");
        type("250");
        assertEquals(250, k.target(2));
        // Clear must zero the target of the slot that is still selected.
        click("Clear");
        assertEquals(0, k.target(2));
    }

    /** J22: the theme toggle in a screen's corner flips and saves the theme; the config screen returns to its parent. */
    @Test
    void themeToggleAndConfigScreen() {
        w = new TestWorld();
        BlockPos pos = new BlockPos(0, 64, 2);
        w.place(pos, Registration.DRIVE.get());
        open(pos);
        // The theme is read before toggling. The first click must flip the stored DARK_MODE value
        // and the second must restore it, so the test leaves the setting as it found it.
        boolean dark = ClientConfig.dark();
        click("Theme");
        assertEquals(!dark, ClientConfig.DARK_MODE.get());
        click("Theme");
        assertEquals(dark, ClientConfig.dark());

        Screen parent = mc.screen;
        var mod = ModList.get().getModContainerById(GrimStorage.MODID).orElseThrow();
        // The config screen is built through the mod container's IConfigScreenFactory extension,
        // with the drive screen passed as its parent.
        mc.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, parent));
        assertInstanceOf(ConfigurationScreen.class, mc.screen);
        mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        // assertSame requires the exact parent instance back, not just a screen of the same type.
        assertSame(parent, mc.screen);
    }

    /** A screen's buttons, a chat line with its figures and a block's name read the mod's English. */
    @Test
    void textsReadEnglish() {
        w = new TestWorld();
        BlockPos controller = new BlockPos(0, 64, 2), bus = new BlockPos(1, 64, 2);
        w.place(controller, Registration.CONTROLLER.get());
        w.place(bus, Registration.IMPORT_BUS.get());
        open(bus);
        // click() throws "no Whitelist" or "no Blacklist" if no widget's label or tooltip matches.
        // So both English texts are checked just by being found.
        click("Whitelist");
        click("Blacklist");
        mc.screen.onClose();
        ItemStack wrench = new ItemStack(Registration.NETWORK_WRENCH.get());
        // Sneaking while using the wrench on the controller takes the copy path. The number it
        // writes is read from the wrench's NETWORK_NUMBER component to build the expected chat
        // line.
        w.player.setShiftKeyDown(true);
        w.use(controller, Direction.UP, wrench);
        assertEquals("Network " + wrench.get(Registration.NETWORK_NUMBER.get()) + " copied to the wrench",
                w.player.messages.get(w.player.messages.size() - 1).getString());
        assertEquals("Import Bus", Registration.IMPORT_BUS.get().getName().getString());
    }

    /** Uses the block with an empty hand; the screen that opened, after a frame. */
    private Screen open(BlockPos pos) {
        // An empty hand makes the use open the block's menu, with no item applied to it.
        w.use(pos, Direction.UP, ItemStack.EMPTY);
        return frame();
    }

    /** Opens the block's screen; its menu. */
    @SuppressWarnings("unchecked")
    private <M> M menu(BlockPos pos) {
        open(pos);
        // The cast is unchecked. A wrong menu type fails with a ClassCastException where the
        // caller assigns the result.
        return (M) menu();
    }

    /** The open screen's menu, after a frame. */
    private Object menu() {
        // If the open screen is not a container screen, this cast fails.
        return ((AbstractContainerScreen<?>) frame()).getMenu();
    }

    /** Two ticks (the server's answer reaches the client and the screen ticks), then a drawn frame. */
    private Screen frame() {
        w.tick(2);
        // Drawing with the mouse at (0, 0) and a partial tick of 0 checks that the screen renders
        // without throwing.
        mc.screen.render(new GuiGraphics(), 0, 0, 0);
        return mc.screen;
    }

    /** A left click on the middle of the open screen's widget whose label or tooltip reads the text. */
    private void click(String text) {
        // Matching on the tooltip as well as the label finds buttons that show no text. The first
        // match wins, and no match fails with "no " plus the text.
        AbstractWidget widget = mc.screen.children().stream().filter(b -> b.getMessage().getString().equals(text)
                || b.getTooltip() != null && b.getTooltip().message().getString().equals(text)).findFirst().orElseThrow(
                () -> new AssertionError("no " + text));
        // The click goes to the widget's centre, and the screen must report that it handled it.
        assertTrue(mc.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0,
                widget.getY() + widget.getHeight() / 2.0, 0));
        frame();
    }

    /** Selects all in the focused box, types the text and presses Enter. */
    private void type(String text) {
        // Ctrl+A selects any text already in the box, so the typed characters replace it and are
        // not appended to it.
        mc.screen.keyPressed(GLFW.GLFW_KEY_A, 0, GLFW.GLFW_MOD_CONTROL);
        for (char c : text.toCharArray()) mc.screen.charTyped(c, 0);
        // Enter submits the box's value to the device; the frame after it lets the server's answer
        // come back.
        mc.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        frame();
    }
}
