package com.zaltevio.grimstorage.storage;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

/** Identity of one bulk stack: a fluid (including components), a chemical id, or a flat kind. */
public final class BulkKey {

    private static final BulkKey ENERGY = new BulkKey(BulkKind.ENERGY, null, FluidStack.EMPTY);
    private static final BulkKey SOURCE = new BulkKey(BulkKind.SOURCE, null, FluidStack.EMPTY);
    private static final BulkKey EXPERIENCE = new BulkKey(BulkKind.EXPERIENCE, null, FluidStack.EMPTY);

    private final BulkKind kind;
    private final @Nullable ResourceLocation id;
    private final FluidStack fluid;
    private final int hash;

    public static final StreamCodec<RegistryFriendlyByteBuf, BulkKey> STREAM_CODEC = StreamCodec.of(
            (buf, k) -> {
                buf.writeEnum(k.kind);
                if (k.kind == BulkKind.FLUID) {
                    FluidStack.STREAM_CODEC.encode(buf, k.fluid);
                }
                else if (k.kind == BulkKind.CHEMICAL) {
                    buf.writeResourceLocation(k.id);
                }
            },
            buf -> {
                BulkKind kind = buf.readEnum(BulkKind.class);
                return switch (kind) {
                    // An empty fluid yields no key, so fall back to the flat energy key
                    case FLUID -> Optional.ofNullable(fluid(FluidStack.STREAM_CODEC.decode(buf)))
                            .orElse(flat(BulkKind.ENERGY));
                    case CHEMICAL -> chemical(buf.readResourceLocation());
                    default -> flat(kind);
                };
            });

    private BulkKey(BulkKind kind, @Nullable ResourceLocation id, FluidStack fluid) {
        this.kind = kind;
        this.id = id;
        this.fluid = fluid;
        // Fluids hash by fluid and components; other kinds by kind and id.
        this.hash = kind == BulkKind.FLUID ? FluidStack.hashFluidAndComponents(fluid) : Objects.hash(kind, id);
    }

    @Nullable
    public static BulkKey fluid(FluidStack stack) {
        return stack == null || stack.isEmpty() ? null : new BulkKey(BulkKind.FLUID, null, stack.copyWithAmount(1));
    }

    public static BulkKey chemical(ResourceLocation id) {
        return new BulkKey(BulkKind.CHEMICAL, id, FluidStack.EMPTY);
    }

    public static BulkKey flat(BulkKind kind) {
        return switch (kind) {
            case ENERGY -> ENERGY;
            case EXPERIENCE -> EXPERIENCE;
            case SOURCE -> SOURCE;
            default -> SOURCE;
        };
    }

    public Component name() {
        return switch (kind) {
            case FLUID -> fluid().getHoverName();
            case CHEMICAL -> Component.translatable("chemical." + id().getNamespace() + "." + id().getPath());
            default -> Component.translatable("gui.grimstorage.kind." + kind.id());
        };
    }

    public BulkKind kind() {
        return kind;
    }

    @Nullable
    public ResourceLocation id() {
        return id;
    }

    public FluidStack fluid() {
        return fluid;
    }

    /** A fresh stack of the given amount with the same identity. */
    public FluidStack fluid(int amount) {
        return fluid.copyWithAmount(amount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BulkKey k) || k.kind != kind || k.hash != hash) return false;
        return kind == BulkKind.FLUID ? FluidStack.isSameFluidSameComponents(fluid, k.fluid) : Objects.equals(id, k.id);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    /** Serialise this key for {@link CellStorage}. The registry provider is needed for fluid components. */
    CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (kind == BulkKind.FLUID) {
            tag.put("fluid", fluid.save(registries));
        }
        else if (id != null) {
            tag.putString("id", id.toString());
        }
        return tag;
    }

    /** Rebuild a key of {@code kind} from a tag, or {@code null} if the data is no longer valid (e.g. an unknown fluid or a malformed chemical id). */
    @Nullable
    static BulkKey load(BulkKind kind, CompoundTag tag, HolderLookup.Provider registries) {
        return switch (kind) {
            case FLUID -> fluid(FluidStack.parse(registries, tag.getCompound("fluid")).orElse(FluidStack.EMPTY));
            case CHEMICAL -> {
                ResourceLocation rl = ResourceLocation.tryParse(tag.getString("id"));
                yield rl == null ? null : chemical(rl);
            }
            default -> flat(kind);
        };
    }
}
