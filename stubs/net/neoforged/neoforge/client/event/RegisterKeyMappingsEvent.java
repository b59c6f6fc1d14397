// Stand-in for NeoForge's RegisterKeyMappingsEvent: only what Grim Storage calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus; a registered mapping joins the client's options and counts presses. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping key) {
        Minecraft.getInstance().options.keyMappings.add(key);
    }
}
