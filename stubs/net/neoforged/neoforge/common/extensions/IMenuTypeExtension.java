// Stand-in for NeoForge's IMenuTypeExtension: only what Grim Storage calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension {
    /** A menu type whose client menu is built by {@code factory} from the server's extra data. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        // Null flags, unlike NeoForge's defaults.
        return new MenuType<>(factory, null);
    }
}
