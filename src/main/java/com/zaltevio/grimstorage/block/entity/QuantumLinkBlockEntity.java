package com.zaltevio.grimstorage.block.entity;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.storage.NetworkManager;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One half of a paired link that may sit in another dimension. The pairing is only live while
 * both halves are loaded and point at each other (see {@link #linkedPartner}).
 */
public class QuantumLinkBlockEntity extends NetworkBlockEntity {
    @Nullable private GlobalPos partner;

    public QuantumLinkBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.QUANTUM_LINK_ENTITY.get(), pos, state);
    }

    @Nullable public GlobalPos partner() { return partner; }

    public void setPartner(@Nullable GlobalPos partner) {
        this.partner = partner;
        setChanged();
        NetworkManager.markDirty();
    }

    /** The partner position only if both halves are still loaded and still point back at us. */
    @Nullable
    public GlobalPos linkedPartner(MinecraftServer server) {
        if (partner == null || level == null) return null;
        ServerLevel other = server.getLevel(partner.dimension());
        if (other == null || !other.isLoaded(partner.pos())) return null;
        if (!(other.getBlockEntity(partner.pos()) instanceof QuantumLinkBlockEntity q)) return null;
        GlobalPos ours = GlobalPos.of(level.dimension(), worldPosition);
        return ours.equals(q.partner) ? partner : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (partner != null) {
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, partner)
                    .result().ifPresent(t -> tag.put("partner", t));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        partner = tag.contains("partner")
                ? GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get("partner")).result().orElse(null)
                : null;
    }
}
