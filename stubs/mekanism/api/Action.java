// Stand-in for Mekanism's Action: only what Grim Storage calls.
package mekanism.api;

public enum Action {
    EXECUTE, SIMULATE;

    public boolean execute() {
        return this == EXECUTE;
    }

    public boolean simulate() {
        return this == SIMULATE;
    }
}
