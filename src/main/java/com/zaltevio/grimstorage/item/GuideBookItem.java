package com.zaltevio.grimstorage.item;

import com.zaltevio.grimstorage.Registration;
import com.zaltevio.grimstorage.ServerConfig;
import com.zaltevio.grimstorage.client.guide.GuideScreen;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Grim Storage Guide: use opens the guide screen. Each player gets one the first time they join a world. */
public class GuideBookItem extends Item {
    /** Flag in the player's data kept across respawns, set once the first join has been seen. */
    private static final String JOINED = "grimstorage.joined";

    public GuideBookItem(Properties props) {
        super(props.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The screen is the client's alone; the server has nothing to do.
        if (level.isClientSide) GuideScreen.open();
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** On a player's first join of this world, gives one guide book when {@link ServerConfig#giveGuide()} is on. */
    public static void giveIfFirstJoin(Player player) {
        if (player.level().isClientSide) return;
        CompoundTag data = player.getPersistentData();
        CompoundTag kept = data.getCompound(Player.PERSISTED_NBT_TAG);
        if (kept.getBoolean(JOINED)) return;
        kept.putBoolean(JOINED, true);
        data.put(Player.PERSISTED_NBT_TAG, kept);
        if (ServerConfig.giveGuide()) {
            player.getInventory().placeItemBackInInventory(new ItemStack(Registration.GUIDE_BOOK.get()));
        }
    }
}
