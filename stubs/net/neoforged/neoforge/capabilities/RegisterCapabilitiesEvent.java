// Stand-in for NeoForge's RegisterCapabilitiesEvent: only what Grim Storage and the host call.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted once on the mod bus at start; the providers land in the capability objects. */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        capability.register(type, provider);
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider,
            ItemLike... items) {
        capability.register(provider, items);
    }
}
