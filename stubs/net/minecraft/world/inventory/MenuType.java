// Stand-in for Minecraft's MenuType (with NeoForge's buffer-reading create): only what Grim Storage and the host call.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) {
        this.constructor = constructor;
    }

    public T create(int id, Inventory inventory) {
        return constructor.create(id, inventory);
    }

    /** The client menu, read from the extra data the server wrote when it opened the menu. */
    public T create(int id, Inventory inventory, @Nullable RegistryFriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> factory
                ? factory.create(id, inventory, extraData) : constructor.create(id, inventory);
    }

    @Override
    public String toString() {
        return "MenuType{" + BuiltInRegistries.MENU.getKey(this) + "}";
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);
    }
}
