// Stand-in for Minecraft's Player: only what Grim Storage and the host call.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Inventory, open menu, experience and the messages sent to the player (kept in {@link #messages} for tests).
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;
    /** Every chat and action-bar message the player got, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    protected int permissionLevel;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Players of this host play survival. */
    public boolean isCreative() {
        return false;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** Host: the operator level (0 = none, 2 = game master, 4 = owner). */
    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    public boolean canUseGameMasterBlocks() {
        return isCreative() && hasPermissions(2);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /** Drops the stack at the player: on the server it lands in the level's drop list. */
    public void drop(ItemStack stack, boolean thrown) {
        if (!stack.isEmpty() && !level().isClientSide) level().dropItem(stack.copy());
    }

    /** Back to the player's own inventory menu. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9
                : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void setExperienceLevels(int levels) {
        experienceLevel = Math.max(0, levels);
    }

    /** Points into the current level; more than the level holds leaves the bar full. */
    public void setExperiencePoints(int points) {
        experienceProgress = Math.min(1F, Math.max(0, points) / (float) getXpNeededForNextLevel());
    }

    /** Added by helper G for GuideBookItem: the key of the part of the persistent data kept across respawns. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
}
