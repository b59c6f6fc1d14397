// Stand-in for NeoForge's FluidStack: only what Grim Storage calls.
package net.neoforged.neoforge.fluids;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount (mB) of a fluid. Fluid stacks carry no data components here: none of the jobs gives them any. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    /** Amount, then (when not empty) the fluid's id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                // Unlike NeoForge's codec, no data components follow the fluid, since stacks here
                // have none.
                buf.writeVarInt(s.isEmpty() ? 0 : s.amount);
                if (!s.isEmpty()) buf.writeResourceLocation(BuiltInRegistries.FLUID.getKey(s.fluid));
            },
            buf -> {
                int amount = buf.readVarInt();
                return amount <= 0 ? EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(buf.readResourceLocation()), amount);
            });

    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY || amount <= 0; }

    public boolean is(TagKey<Fluid> tag) {
        for (Holder<Fluid> h : BuiltInRegistries.FLUID.getTagOrEmpty(tag)) {
            if (h.value() == getFluid()) return true;
        }
        return false;
    }

    public FluidStack copy() { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }

    public FluidStack copyWithAmount(int newAmount) { return isEmpty() ? EMPTY : new FluidStack(fluid, newAmount); }

    public Component getHoverName() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        return Component.translatable("fluid_type." + id.getNamespace() + "." + id.getPath());
    }

    /** {@code {id, amount}}; not for empty stacks. */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.FLUID.getKey(fluid).toString());
        tag.putInt("amount", amount);
        return tag;
    }

    public static Optional<FluidStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag c) || !c.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
        Optional<Fluid> fluid = id == null ? Optional.empty() : BuiltInRegistries.FLUID.getOptional(id);
        return fluid.map(f -> new FluidStack(f, c.getInt("amount"))).filter(s -> !s.isEmpty());
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        // Only the fluid is compared; NeoForge's method also compares the stacks' data components,
        // which this stub lacks.
        return a.getFluid() == b.getFluid();
    }

    public static int hashFluidAndComponents(FluidStack stack) {
        // The hash comes from the fluid alone, with no component hash mixed in as NeoForge does.
        return Objects.hashCode(stack.getFluid());
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
