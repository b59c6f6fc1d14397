// Stand-in for NeoForge's IPayloadHandler: only what Grim Storage calls.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
