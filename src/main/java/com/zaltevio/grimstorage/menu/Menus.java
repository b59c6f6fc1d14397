/*
 * Opens the server-side menus for storage-network blocks, single faces of a cable bus, wired and
 * wireless terminals, and held recipe cards. Each block opener looks up the block entity at the
 * position and does nothing if it is not the expected type. Otherwise it wraps a menu constructor
 * in a SimpleMenuProvider titled with the block's name. The menu itself is built only when the
 * provider is invoked, so the captured block entity, level and hand are read at that moment. The
 * extra-data argument of openMenu decides what reaches the client: the position for most blocks,
 * the position plus a wireless flag for buses, the hand for cards, and nothing for the wireless
 * terminal.
 */
package com.zaltevio.grimstorage.menu;

import com.zaltevio.grimstorage.block.entity.AssemblerBlockEntity;
import com.zaltevio.grimstorage.block.entity.BusBlockEntity;
import com.zaltevio.grimstorage.block.entity.BusLogic;
import com.zaltevio.grimstorage.block.entity.CableBusBlockEntity;
import com.zaltevio.grimstorage.block.entity.ChestLinkBlockEntity;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.block.entity.DriveBlockEntity;
import com.zaltevio.grimstorage.block.entity.FilterBlockEntity;
import com.zaltevio.grimstorage.block.entity.MachineBusBlockEntity;
import com.zaltevio.grimstorage.block.entity.ProcessingInterfaceBlockEntity;
import com.zaltevio.grimstorage.block.entity.RedstoneEmitterBlockEntity;
import com.zaltevio.grimstorage.block.entity.SoulInfuserBlockEntity;
import com.zaltevio.grimstorage.block.entity.StockKeeperBlockEntity;
import com.zaltevio.grimstorage.block.entity.WirelessMachineBusBlockEntity;
import com.zaltevio.grimstorage.item.WirelessTerminalItem;
import com.zaltevio.grimstorage.storage.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * Block-entity menu openers.
 */
public final class Menus {

    private Menus() {}

    /**
     * Reads the name of whatever block currently stands at pos, not of the block entity, so a
     * caller has to check the block entity first, as the openers below do.
     */
    private static Component title(ServerPlayer player, BlockPos pos) {
        return player.level().getBlockState(pos).getBlock().getName();
    }

    public static void openDrive(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof DriveBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.Drive.server(id, inv, be), title(p, pos)), pos);
        }
    }

    public static void openAssembler(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof AssemblerBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.Assembler.server(id, inv, be), title(p, pos)), pos);
        }
    }

    public static void openProcessing(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof ProcessingInterfaceBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.Processing.server(id, inv, be), title(p, pos)), pos);
        }
    }

    public static void openMachineBus(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof MachineBusBlockEntity be) {
            // The flag is computed once, before the menu opens, and written after the position, so
            // any reader of this buffer has to take the position first and then the boolean.
            boolean wireless = be instanceof WirelessMachineBusBlockEntity;
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.MachineBus.server(id, inv, be), title(p, pos)),
                    buf -> { buf.writeBlockPos(pos); buf.writeBoolean(wireless); });
        }
    }

    public static void openChestLink(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof ChestLinkBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.ChestLink.server(id, inv, be), title(p, pos)), pos);
        }
    }

    public static void openEmitter(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof RedstoneEmitterBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.Emitter.server(id, inv, be), title(p, pos)), pos);
        }
    }

    public static void openFilter(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof FilterBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.Filter.server(id, inv, be), title(p, pos)), pos);
        }
    }

    public static void openBus(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof BusBlockEntity be) {
            // The wireless flag comes from the bus logic's state at the moment of opening; later
            // changes are not sent through this buffer.
            boolean wireless = be.logic().wireless();
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.Bus.server(id, inv, be.logic(),
                                    ContainerLevelAccess.create(p.level(), pos),
                                    be.getBlockState().getBlock()), title(p, pos)),
                    buf -> { buf.writeBlockPos(pos); buf.writeBoolean(wireless); });
        }
    }

    /** Open a face part of a cable bus as if it were its own device. */
    public static void openCableBus(ServerPlayer p, BlockPos pos, Direction side) {
        // A face with no part yields null from part(side), and nothing opens, so clicking a bare
        // cable face is a no-op.
        if (p.level().getBlockEntity(pos) instanceof CableBusBlockEntity be && be.part(side) != null) {
            BusLogic logic = be.part(side);
            // The title is picked from the part's direction rather than taken from title(), so an
            // export part on the cable shows the export bus name.
            Component name = Component.translatable(logic.isExport()
                    ? "block.grimstorage.export_bus" : "block.grimstorage.import_bus");
            // The same BlockMenus.Bus constructor as a standalone bus is used, fed the face's
            // logic together with the cable block's level access and block.
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.Bus.server(id, inv, logic,
                                    ContainerLevelAccess.create(p.level(), pos),
                                    be.getBlockState().getBlock()), name),
                    buf -> { buf.writeBlockPos(pos); buf.writeBoolean(logic.wireless()); });
        }
    }

    public static void openStockKeeper(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof StockKeeperBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.StockKeeper.server(id, inv, be), title(p, pos)), pos);
        }
    }

    public static void openInfuser(ServerPlayer p, BlockPos pos) {
        if (p.level().getBlockEntity(pos) instanceof SoulInfuserBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            BlockMenus.Infuser.server(id, inv, be), title(p, pos)), pos);
        }
    }

    public static void openController(ServerPlayer p, BlockPos pos) {
        // The controller menu is built directly rather than through BlockMenus, and it receives a
        // level access bound to this position.
        if (p.level().getBlockEntity(pos) instanceof ControllerBlockEntity be) {
            p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                            new ControllerMenu(id, inv, be,
                                    ContainerLevelAccess.create(p.level(), pos)),
                    title(p, pos)), pos);
        }
    }

    /**
     * No block-entity check is made here, so a terminal menu always opens. The network is looked
     * up through the supplier each time the menu asks, not once at open.
     */
    public static void openTerminal(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.serverLevel();
        // The block is captured at open time. The stay-open check compares against it, so breaking
        // or replacing the terminal closes the menu, as does walking more than 8 blocks from its
        // centre (64 is 8 squared).
        var block = level.getBlockState(pos).getBlock();
        p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                        new TerminalMenu(id, inv,
                                () -> NetworkManager.get(level, pos),
                                player -> level.getBlockState(pos).is(block)
                                        && player.distanceToSqr(pos.getCenter()) <= 64.0),
                title(p, pos)), pos);
    }

    /**
     * Both the network supplier and the stay-open check re-read the item in the given hand on
     * every call. Swapping the terminal out of that hand makes the supplier return null and ends
     * the menu.
     */
    public static void openWirelessTerminal(ServerPlayer p, InteractionHand hand) {
        // Only used for the title; the lambdas below look the hand up again instead of holding
        // onto this stack.
        ItemStack held = p.getItemInHand(hand);
        p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                new TerminalMenu(id, inv, () -> {
                    ItemStack now = p.getItemInHand(hand);
                    return now.getItem() instanceof WirelessTerminalItem
                            ? WirelessTerminalItem.resolve(p, now) : null;
                },
                        // stays open only while the held item still resolves to a
                        // live net
                        player -> player.getItemInHand(hand).getItem() instanceof WirelessTerminalItem
                                && WirelessTerminalItem.resolve(p, player.getItemInHand(hand)) != null),
                held.getHoverName()), buf -> {});
    }

    /**
     * The hand is written as an enum so the client side can build the card menu for the same hand;
     * the title is the held card's hover name.
     */
    public static void openRecipeCard(ServerPlayer p, InteractionHand hand) {
        p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                        new CardMenus.Recipe(id, inv, hand), p.getItemInHand(hand).getHoverName()),
                buf -> buf.writeEnum(hand));
    }

    /**
     * Same shape as openRecipeCard, differing only in the CardMenus type built.
     */
    public static void openProcessingCard(ServerPlayer p, InteractionHand hand) {
        p.openMenu(new SimpleMenuProvider((id, inv, pl) ->
                        new CardMenus.Processing(id, inv, hand), p.getItemInHand(hand).getHoverName()),
                buf -> buf.writeEnum(hand));
    }
}
