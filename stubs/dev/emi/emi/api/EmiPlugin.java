// Stand-in for EMI's EmiPlugin: only what Grim Storage calls.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
