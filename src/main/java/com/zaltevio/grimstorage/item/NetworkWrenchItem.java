package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.BalanceConfig;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.block.entity.WirelessDevice;
import com.zaltevio.grimstorage.storage.NetworkAccess;
import com.zaltevio.grimstorage.storage.WirelessDevices;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Network Wrench carries a network id:
 *
 * <ul>
 *   <li><b>On a Controller</b> — copies the controller's network id and number onto the wrench.
 *   <li><b>On a {@link WirelessDevice}</b> — binds the device to the held network; sneak-right-click
 *       unbinds it.
 * </ul>
 *
 * <p>Both actions require {@link NetworkAccess#check} to pass.
 */
public class NetworkWrenchItem extends Item {

    /**
     * Stacks of one, so each held stack is a single wrench carrying its own network id and number.
     */
    public NetworkWrenchItem(Properties props) {
        super(props.stacksTo(1));
    }

    /**
     * Returns the network id copied onto this wrench, or null if it has never touched a
     * controller.
     */
    public static @Nullable UUID held(ItemStack stack) {
        return stack.get(Registration.NETWORK_ID.get());
    }

    /**
     * Short hex label for a network id, e.g. {@code a4f2c8e1}.
     */
    public static String shortId(UUID id) {
        // A UUID's canonical string starts with its first eight hex digits, so "a4f2c8e1-..."
        // becomes "a4f2c8e1".
        return id.toString().substring(0, 8);
    }

    /**
     * The wrench's label: the network number when one is set, else the short id of the held
     * network, else an empty string.
     */
    public static String label(ItemStack stack) {
        // Zero counts as "no number", so a controller numbered 0 is labelled by its short id
        // instead.
        int number = stack.getOrDefault(Registration.NETWORK_NUMBER.get(), 0);
        if (number != 0) return Integer.toString(number);
        UUID id = held(stack);
        return id == null ? "" : shortId(id);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        // Wireless devices are checked before controllers, so a block entity that is both gets
        // bound, not copied.
        if (ctx.getLevel().getBlockEntity(ctx.getClickedPos()) instanceof WirelessDevice device) {
            return bind(ctx, player, device);
        }
        if (!(ctx.getLevel().getBlockEntity(ctx.getClickedPos()) instanceof ControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        // The access check runs only on the server; the client goes straight on to its predicted
        // success.
        if (!ctx.getLevel().isClientSide && !NetworkAccess.check(player, ctx.getLevel(), ctx.getClickedPos())) {
            return InteractionResult.FAIL;
        }
        if (!ctx.getLevel().isClientSide) {
            // Copy the controller's network onto the wrench.
            ctx.getItemInHand().set(Registration.NETWORK_ID.get(), controller.networkId());
            ctx.getItemInHand().set(Registration.NETWORK_NUMBER.get(), controller.networkNumber());
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.grimstorage.network.copied", label(ctx.getItemInHand())), true);
            }
        }
        // The client gets SUCCESS so the hand swings, while the server returns CONSUME.
        return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
    }

    /** Binds the held network onto a wireless device, or unbinds it when sneaking. */
    private static InteractionResult bind(UseOnContext ctx, @Nullable Player player, WirelessDevice device) {
        Level level = ctx.getLevel();
        // The client never checks access or binds; the server decides the outcome.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!NetworkAccess.check(player, level, ctx.getClickedPos())) return InteractionResult.FAIL;
        // Without a player nothing counts as sneaking, so a use with no player always binds.
        if (player != null && player.isShiftKeyDown()) {
            device.bindNetwork(null);
            message(player, Component.translatable("message.grimstorage.wireless_device.unbound"));
            return InteractionResult.SUCCESS;
        }
        UUID id = held(ctx.getItemInHand());
        if (id == null) {
            message(player, Component.translatable("message.grimstorage.wireless_device.no_network"));
            return InteractionResult.FAIL;
        }
        // Cap how many devices can be bound to one network; rebinding a device to the network it already has is free.
        int limit = BalanceConfig.wirelessBindLimit();
        // A limit of 0 or less means no cap. With a limit of 8 and 8 devices already on this id, a
        // ninth is refused, but re-binding one of those 8 still goes through.
        if (limit > 0 && !id.equals(device.boundNetwork()) && WirelessDevices.boundCount(id) >= limit) {
            message(player, Component.translatable("message.grimstorage.wireless_device.limit", limit));
            return InteractionResult.FAIL;
        }
        device.bindNetwork(id);
        // The device stays bound even at zero range; the player only gets a different message.
        if (device.wirelessRange() == 0) {
            message(player, Component.translatable("message.grimstorage.wireless_device.no_range"));
        } else {
            message(player, Component.translatable("message.grimstorage.wireless_device.bound", label(ctx.getItemInHand())));
        }
        return InteractionResult.SUCCESS;
    }

    /** Sends action-bar feedback to the wrench's user, when there is one. */
    private static void message(@Nullable Player player, Component text) {
        if (player != null) player.displayClientMessage(text, true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        UUID id = held(stack);
        tooltip.add(id == null
                ? Component.translatable("tooltip.grimstorage.network_wrench.none").withStyle(ChatFormatting.GRAY)
                : Component.translatable("tooltip.grimstorage.network_wrench.held", label(stack)).withStyle(ChatFormatting.AQUA));
    }
}
