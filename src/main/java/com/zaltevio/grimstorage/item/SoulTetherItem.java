/*
 * Pairs two Quantum Link block entities, possibly in different dimensions, by remembering the
 * first clicked link as a GlobalPos on the item. A second click on another link looks that
 * position up through the server, clears both links' old pairings, and points each link at the
 * other. Sneak-use unpairs the clicked link instead. The stored position is removed after every
 * pairing, unpairing or failed lookup, so the tether only holds a position between the first and
 * second click.
 */
package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.block.entity.QuantumLinkBlockEntity;
import com.zaltevio.grimstorage.storage.NetworkAccess;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Pairs two Quantum Links, possibly in different dimensions. Right-clicking a link stores its
 * position on the tether; right-clicking a second link pairs the two. Sneak-right-click unpairs
 * the clicked link and clears the tether.
 */
public class SoulTetherItem extends Item {

    public SoulTetherItem(Properties props) {
        super(props.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        if (!(ctx.getLevel().getBlockEntity(ctx.getClickedPos()) instanceof QuantumLinkBlockEntity link)) {
            return InteractionResult.PASS;
        }
        // The client returns success without touching state; all pairing work runs on the server,
        // where levels in other dimensions can be looked up.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;

        Player player = ctx.getPlayer();
        if (!NetworkAccess.check(player, level, ctx.getClickedPos())) return InteractionResult.FAIL;
        ItemStack tether = ctx.getItemInHand();
        GlobalPos here = GlobalPos.of(level.dimension(), ctx.getClickedPos());

        // Sneaking unpairs the clicked link and also drops any stored first position.
        if (player != null && player.isShiftKeyDown()) {
            unpair(level, link);
            tether.remove(Registration.BOUND_POS.get());
            message(player, Component.translatable("message.grimstorage.tether.unlinked"));
            return InteractionResult.CONSUME;
        }

        GlobalPos first = tether.get(Registration.BOUND_POS.get());
        // With no stored position, or when the same link is clicked twice, the clicked link
        // becomes the stored first end.
        if (first == null || first.equals(here)) {
            tether.set(Registration.BOUND_POS.get(), here);
            message(player, Component.translatable("message.grimstorage.tether.first"));
            return InteractionResult.CONSUME;
        }

        ServerLevel otherLevel = level.getServer().getLevel(first.dimension());
        // The stored end may be in a dimension the server no longer has, in an unloaded chunk, or
        // no longer be a link; any of these clears the tether instead of pairing.
        if (otherLevel == null || !otherLevel.isLoaded(first.pos())
                || !(otherLevel.getBlockEntity(first.pos()) instanceof QuantumLinkBlockEntity other)) {
            tether.remove(Registration.BOUND_POS.get());
            message(player, Component.translatable("message.grimstorage.tether.lost").withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }

        // Re-pointing must not strand the links this one is leaving.
        unpair(level, link);
        unpair(otherLevel, other);
        // Example: store link A in the overworld, then click link B in the nether; first is A and
        // here is B, so A's partner becomes B and B's partner becomes A.
        other.setPartner(here);
        link.setPartner(first);
        tether.remove(Registration.BOUND_POS.get());
        message(player, Component.translatable("message.grimstorage.tether.linked"));
        return InteractionResult.CONSUME;
    }

    /** Severs this link from whatever it is paired with, if anything. */
    private static void unpair(ServerLevel level, QuantumLinkBlockEntity link) {
        // The former partner is cleared only if its chunk is loaded and it is still a link; this
        // link's own partner is cleared regardless.
        GlobalPos old = link.partner();
        if (old == null) return;
        ServerLevel l = level.getServer().getLevel(old.dimension());
        if (l != null && l.isLoaded(old.pos()) && l.getBlockEntity(old.pos()) instanceof QuantumLinkBlockEntity o) {
            o.setPartner(null);
        }
        link.setPartner(null);
    }

    private static void message(Player player, Component text) {
        if (player != null) player.displayClientMessage(text, true);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The tether glints while it holds a stored first position.
        return stack.has(Registration.BOUND_POS.get());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(stack.has(Registration.BOUND_POS.get())
                ? "tooltip.grimstorage.tether.holding" : "tooltip.grimstorage.tether.empty").withStyle(ChatFormatting.GRAY));
    }
}
