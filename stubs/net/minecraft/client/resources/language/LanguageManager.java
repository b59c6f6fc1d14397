// Stand-in for Minecraft's LanguageManager: only what Grim Storage calls; the language is en_us.
package net.minecraft.client.resources.language;

public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
