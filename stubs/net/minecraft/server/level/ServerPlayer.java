// Stand-in for Minecraft's ServerPlayer (with NeoForge's openMenu): only what Grim Storage and the host call.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * A player on the server, with its {@link LocalPlayer} (the client's copy, kept in step after each action and
 * each tick). The host drives it through {@link #useOn}, {@link #useItem}, {@link #breakBlock} and
 * {@link #setShiftKeyDown}; each action runs on the client side first, then on the server, as the real client
 * predicts and then sends its packet.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private final LocalPlayer client;
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.client = new LocalPlayer(level.clientLevel(), this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public LocalPlayer clientPlayer() {
        return client;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** Host: the connection is gone (PlayerList.remove). */
    public void disconnect() {
        disconnected = true;
    }

    @Override
    public void setShiftKeyDown(boolean down) {
        super.setShiftKeyDown(down);
        client.setShiftKeyDown(down);
    }

    /** Host: moves the player, to another dimension too (the client's level follows). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        client.moveTo(level.clientLevel());
        syncClient();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    /**
     * Builds the server menu, writes the extra data, builds the client menu from it through the menu type's
     * factory with the LocalPlayer's inventory, and opens the bound screen when this is the client's player.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        syncClient();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraData.accept(buf);
        AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, client.getInventory(), buf);
        containerMenu = menu;
        client.containerMenu = clientMenu;
        menu.setRemote(clientMenu);
        menu.broadcastChanges();
        if (Minecraft.getInstance().player == client) MenuScreens.open(clientMenu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    /** Closes the menu on both sides (the client's container screen too). */
    @Override
    public void closeContainer() {
        doCloseContainer();
        client.clientSideCloseContainer();
    }

    /** The server half of closing: the menu's removed, back to the inventory menu. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu.setRemote(null);
        super.closeContainer();
        syncClient();
    }

    /** Each server tick: an open menu that is no longer valid closes, otherwise it broadcasts its changes. */
    public void tick() {
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
        syncClient();
    }

    /** Copies inventory, selection, experience and position to the LocalPlayer. */
    public void syncClient() {
        Inventory from = getInventory(), to = client.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) to.setItem(i, from.getItem(i).copy());
        to.selected = from.selected;
        client.experienceLevel = experienceLevel;
        client.experienceProgress = experienceProgress;
        client.totalExperience = totalExperience;
        client.setPos(getX(), getY(), getZ());
        client.setXRot(getXRot());
        client.setYRot(getYRot());
    }

    /**
     * Right-click on a block face with the main hand: block useItemOn (unless sneaking with something in
     * hand), then useWithoutItem, then the item's useOn; if nothing consumed the click, the item's use.
     */
    public InteractionResult useOn(BlockPos pos, Direction face) {
        syncClient();
        InteractionResult predicted = useOnBlock(client, pos, face);
        InteractionResult result = useOnBlock(this, pos, face);
        if (!predicted.consumesAction() && predicted != InteractionResult.FAIL) {
            useInAir(client);
            result = useInAir(this);
        }
        containerMenu.broadcastChanges();
        syncClient();
        return result;
    }

    /** Right-click in the air with the main hand. */
    public InteractionResult useItem() {
        syncClient();
        useInAir(client);
        InteractionResult result = useInAir(this);
        containerMenu.broadcastChanges();
        syncClient();
        return result;
    }

    /** Breaks the block as a player: the cancellable BreakEvent, then destroyed with its drop. */
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this)).isCanceled()) {
            syncClient();
            return false;
        }
        boolean done = level.destroyBlock(pos, true, this);
        syncClient();
        return done;
    }

    private static InteractionResult useOnBlock(Player player, BlockPos pos, Direction face) {
        Level level = player.level();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5,
                pos.getY() + 0.5 + face.getStepY() * 0.5, pos.getZ() + 0.5 + face.getStepZ() * 0.5), face, pos, false);
        boolean bypass = player.isShiftKeyDown() && !(stack.isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            BlockState state = level.getBlockState(pos);
            if (state.useItemOn(stack, level, player, hand, hit) == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    private static InteractionResult useInAir(Player player) {
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> held = stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        if (held.getObject() != stack) player.setItemInHand(InteractionHand.MAIN_HAND, held.getObject());
        return held.getResult();
    }
}
