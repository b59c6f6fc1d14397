// Stand-in for Mojang's InputConstants: only what Grim Storage calls (key codes are LWJGL's GLFW constants).
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_E = GLFW.GLFW_KEY_E;
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_Y = GLFW.GLFW_KEY_Y;

    private InputConstants() {
    }

    public enum Type { KEYSYM }
}
