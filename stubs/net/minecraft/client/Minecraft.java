// Stand-in for Minecraft's client (Minecraft): only what Grim Storage calls; the host sets player and level.
package net.minecraft.client;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** The scaled window size screens are opened with. */
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final File gameDirectory = new File(System.getProperty("standin.gameDir", "target/run"));
    /** Keys a test holds down (GLFW codes); Screen.hasShiftDown() and friends read them. */
    public final Set<Integer> heldKeys = new HashSet<>();
    private final LanguageManager language = new LanguageManager();
    private final ToastComponent toasts = new ToastComponent();
    private final SoundManager sounds = new SoundManager();
    private final ResourceManager resources = ResourceManager.classpath("assets");

    private Minecraft() {
        // as the real client, the open screen ticks on every client tick
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Pre e) -> {
            if (screen != null) screen.tick();
        });
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Closes the old screen (removed) and opens the new one at the window's size. */
    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public LanguageManager getLanguageManager() {
        return language;
    }

    public ResourceManager getResourceManager() {
        return resources;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public SoundManager getSoundManager() {
        return sounds;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }
}
