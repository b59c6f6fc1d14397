// Stand-in for NeoForge's ServerStoppedEvent: only what Grim Storage and the host call.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Posted on the game bus after the server stopped. */
public class ServerStoppedEvent extends Event {
}
