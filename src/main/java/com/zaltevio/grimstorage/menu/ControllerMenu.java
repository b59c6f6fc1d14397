/*
 * Reports a storage controller's network status and access settings to the player viewing it, and
 * applies access edits that player requests. The server-side menu holds the controller block
 * entity. On every tenth broadcastChanges call it reads counts, state, jobs and per-kind bulk
 * stats from the controller's own network, then sends them and the access info as two payloads to
 * that player. The client-side menu, built without a controller, has public fields for the
 * received status and access info. editAccess is gated on canManage and resets the tick counter,
 * so the next broadcast resends both payloads at once.
 */
package com.zaltevio.grimstorage.menu;

import com.mojang.authlib.GameProfile;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CraftingJob;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The controller's network‑status menu. It has no slots: every tenth broadcast the server pushes the
 * network status — drive/member/type counts, usage, state, the live crafting-job list and bulk stats —
 * together with the access info.
 */
public class ControllerMenu extends BlockMenus.AtBlock {
    @Nullable private final ControllerBlockEntity controller;   // null on the client
    private final Player player;
    /**
     * Counts broadcastChanges calls on the server; payloads go out when the value before
     * incrementing is a multiple of ten, so the very first call sends immediately.
     */
    private int ticks;
    public Payloads.ControllerStatus clientStatus;
    @Nullable public Payloads.AccessInfo clientAccess;

    public ControllerMenu(int id, Inventory inv, @Nullable ControllerBlockEntity controller, ContainerLevelAccess access) {
        // With no controller on the client, the block handed to the superclass is null.
        super(Registration.CONTROLLER_MENU.get(), id, access, controller == null ? null : controller.getBlockState().getBlock());
        this.controller = controller;
        this.player = inv.player;
    }

    public static ControllerMenu client(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The buffer is never read; with a null controller, network() returns null and
        // broadcastChanges does only the base work.
        return new ControllerMenu(id, inv, null, ContainerLevelAccess.NULL);
    }

    @Nullable
    public StorageNetwork network() {
        return controller == null ? null : controller.ownNetwork();
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only a server-side menu viewed by a ServerPlayer builds and sends payloads; the tick
        // counter is not advanced otherwise.
        if (!(controller != null && player instanceof ServerPlayer sp)) return;
        if (ticks++ % 10 != 0) return;

        StorageNetwork network = controller.ownNetwork();
        List<Payloads.JobInfo> jobs = new ArrayList<>();
        // These defaults make a missing or inactive network report zeros, an empty problem text
        // and no jobs.
        long[] stats = {0, 0, 0, 0};
        int types = 0, members = 0, drives = 0;
        boolean active = false;
        Component problem = Component.empty();
        if (network != null) {
            active = network.isActive();
            problem = network.problem();
            members = network.memberCount();
            drives = network.driveCount();
            // Stats, type count and the job list are read only while the network is active; member
            // and drive counts are read regardless.
            if (active) {
                stats = network.stats();
                types = network.contents().size();
                for (CraftingJob job : network.jobs())
                    jobs.add(new Payloads.JobInfo(job.id(), job.target().toStack(1), job.amount(), job.status(),
                            job.progress(), job.source(), job.priority(), job.paused()));
            }
        }
        // Two longs per bulk kind, at ordinal*2 and ordinal*2+1: a kind with ordinal 2 fills
        // indices 4 and 5. The array stays all zero when inactive.
        long[] bulk = new long[BulkKind.values().length * 2];
        if (network != null && active)
            for (BulkKind kind : BulkKind.values()) {
                long[] st = network.bulkStats(kind);
                bulk[kind.ordinal() * 2] = st[0];
                bulk[kind.ordinal() * 2 + 1] = st[1];
            }
        // The stats entries are passed in the order 0, 1, 3, with index 2 narrowed to int.
        PacketDistributor.sendToPlayer(sp,
                new Payloads.ControllerStatus(containerId, active, problem, stats[0], stats[1], stats[3], types,
                        (int) stats[2], drives, members, jobs, bulk));
        // Access info is a separate payload sent on the same tick. The trusted values are copied
        // into a new list, and the owner name is blank when no owner is set.
        PacketDistributor.sendToPlayer(sp, new Payloads.AccessInfo(containerId,
                controller.owner() == null ? "" : controller.ownerName(), controller.canManage(sp),
                controller.isOpen(), new ArrayList<>(controller.trusted().values())));
    }

    /** Applies an access change: 0 trusts a player by name, 1 untrusts, 2 toggles open access,
     *  3 claims an unowned controller. */
    public void editAccess(ServerPlayer sp, int action, String name) {
        // The client menu and players who may not manage the controller are ignored without any
        // message.
        if (controller == null || !controller.canManage(sp)) return;
        switch (action) {
            case Payloads.AccessEdit.TRUST -> {
                MinecraftServer server = sp.server;
                // An online player is looked up first; otherwise the server's profile cache is
                // tried, and if neither finds the name the player sees a red unknown-player
                // message.
                ServerPlayer online = server.getPlayerList().getPlayerByName(name);
                Optional<GameProfile> profile = online != null
                        ? Optional.of(online.getGameProfile())
                        : (server.getProfileCache() == null ? Optional.empty()
                                : server.getProfileCache().get(name));
                if (profile.isPresent()) {
                    // Trust is stored under the profile's id and the profile's own name spelling,
                    // not the typed text.
                    controller.trust(profile.get().getId(), profile.get().getName());
                    sp.displayClientMessage(Component.translatable(
                            "message.grimstorage.access.trusted", profile.get().getName()), true);
                } else {
                    sp.displayClientMessage(Component.translatable(
                            "message.grimstorage.access.unknown", name).withStyle(ChatFormatting.RED), true);
                }
            }
            case Payloads.AccessEdit.UNTRUST -> controller.untrust(name);
            case Payloads.AccessEdit.TOGGLE_OPEN -> controller.toggleOpen();
            // Claiming does nothing once the controller has an owner.
            case Payloads.AccessEdit.CLAIM -> { if (controller.owner() == null) controller.setOwner(sp); }
            // Unknown action codes change nothing but still reset the counter below.
            default -> {}
        }
        ticks = 0;  // push the access panel right away
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        // The menu has no slots, so shift-click never moves anything.
        return ItemStack.EMPTY;
    }
}
