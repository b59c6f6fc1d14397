package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.BalanceConfig;
import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.menu.Menus;
import com.zaltevio.grimstorage.storage.NetworkAccess;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Item-form terminal: bind it to a controller (sneak-use in world), then use it to open the
 * network's terminal while within range of the controller, or from anywhere if unlimited.
 */
public class WirelessTerminalItem extends Item {
    /** Read from the balance config on each call. */
    public static int range() { return BalanceConfig.wirelessRange(); }

    private final boolean unlimited;

    public WirelessTerminalItem(boolean unlimited, Properties props) {
        super(props.stacksTo(1));
        this.unlimited = unlimited;
    }

    public boolean unlimited() { return unlimited; }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null || !player.isShiftKeyDown()
                || !(ctx.getLevel().getBlockEntity(ctx.getClickedPos()) instanceof ControllerBlockEntity)) {
            return InteractionResult.PASS;
        }
        // Only players with access to the network may bind to it.
        if (!ctx.getLevel().isClientSide
                && !NetworkAccess.check(player, ctx.getLevel(), ctx.getClickedPos()))
            return InteractionResult.FAIL;
        if (!ctx.getLevel().isClientSide) {
            ctx.getItemInHand().set(Registration.BOUND_POS.get(),
                    GlobalPos.of(ctx.getLevel().dimension(), ctx.getClickedPos()));
            player.displayClientMessage(Component.translatable("message.grimstorage.wireless.bound"), true);
        }
        return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide || !(player instanceof ServerPlayer sp))
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        // Tell the player why the terminal can't open, otherwise open it.
        Component why = problem(sp, stack);
        if (why != null) sp.displayClientMessage(why.copy().withStyle(ChatFormatting.RED), true);
        else Menus.openWirelessTerminal(sp, hand);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Why this terminal can't currently open its network, for player feedback; null if it can open. */
    @Nullable
    public static Component problem(ServerPlayer sp, ItemStack stack) {
        GlobalPos gp = stack.get(Registration.BOUND_POS.get());
        if (gp == null) return Component.translatable("message.grimstorage.wireless.unbound");
        // Unlimited terminals skip the dimension and range check.
        boolean unlim = stack.getItem() instanceof WirelessTerminalItem w && w.unlimited;
        if (!unlim && (!gp.dimension().equals(sp.level().dimension())
                || gp.pos().distSqr(sp.blockPosition()) > (double) range() * range()))
            return Component.translatable("message.grimstorage.wireless.range");
        // Denied if the player has no access to the bound controller.
        ServerLevel lvl = sp.server.getLevel(gp.dimension());
        if (lvl != null && lvl.isLoaded(gp.pos())
                && lvl.getBlockEntity(gp.pos()) instanceof ControllerBlockEntity ctrl
                && !ctrl.allows(sp))
            return Component.translatable("message.grimstorage.access.denied", ctrl.ownerName());
        return resolve(sp, stack) == null ? Component.translatable("message.grimstorage.wireless.offline") : null;
    }

    /** Bound network if its controller is loaded, active, accessible and in range; otherwise null. */
    @Nullable
    public static StorageNetwork resolve(ServerPlayer sp, ItemStack stack) {
        GlobalPos gp = stack.get(Registration.BOUND_POS.get());
        if (gp == null) return null;
        ServerLevel lvl = sp.server.getLevel(gp.dimension());
        // Controllers in unloaded chunks don't count.
        if (lvl == null || !lvl.isLoaded(gp.pos())
                || !(lvl.getBlockEntity(gp.pos()) instanceof ControllerBlockEntity be)
                || be.ownNetwork() == null || !be.ownNetwork().isActive()
                || !be.allows(sp)) return null;       // a player without access gets nothing
        boolean unlim = stack.getItem() instanceof WirelessTerminalItem w && w.unlimited;
        if (!unlim && (!gp.dimension().equals(sp.level().dimension())
                || gp.pos().distSqr(sp.blockPosition()) > (double) range() * range())) return null;
        return be.ownNetwork();
    }

    /** Network of the first usable wireless terminal in the player's inventory. */
    @Nullable
    public static StorageNetwork findCarried(ServerPlayer sp) {
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            ItemStack s = sp.getInventory().getItem(i);
            if (!(s.getItem() instanceof WirelessTerminalItem)) continue;
            StorageNetwork net = resolve(sp, s);
            if (net != null) return net;
        }
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        GlobalPos gp = stack.get(Registration.BOUND_POS.get());
        if (gp == null) tooltip.add(Component.translatable("tooltip.grimstorage.wireless.unbound").withStyle(ChatFormatting.GOLD));
        else tooltip.add(Component.translatable("tooltip.grimstorage.wireless.bound",
                gp.pos().getX(), gp.pos().getY(), gp.pos().getZ(),
                gp.dimension().location().getPath()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(unlimited ? "tooltip.grimstorage.wireless.unlimited" : "tooltip.grimstorage.wireless.range", range())
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
