// Stand-in for Minecraft's ContainerData: only what Grim Storage calls.
package net.minecraft.world.inventory;

/** Ints a menu carries to the client (data slots). */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
