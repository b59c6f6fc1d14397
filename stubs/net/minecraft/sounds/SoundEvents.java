// Stand-in for Minecraft's SoundEvents: the sounds Grim Storage plays (they play nothing here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent AMETHYST_CLUSTER_BREAK = sound("block.amethyst_cluster.break");
    public static final SoundEvent BOOK_PAGE_TURN = sound("item.book.page_turn");
    public static final SoundEvent CHAIN_BREAK = sound("block.chain.break");
    public static final SoundEvent CHAIN_PLACE = sound("block.chain.place");
    public static final SoundEvent DEEPSLATE_FALL = sound("block.deepslate.fall");
    public static final SoundEvent DEEPSLATE_HIT = sound("block.deepslate.hit");
    public static final SoundEvent DEEPSLATE_PLACE = sound("block.deepslate.place");
    public static final SoundEvent DEEPSLATE_STEP = sound("block.deepslate.step");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = sound("entity.experience_orb.pickup");
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = sound("entity.item_frame.rotate_item");
    public static final SoundEvent PLAYER_LEVELUP = sound("entity.player.levelup");
    public static final SoundEvent SCULK_CATALYST_BREAK = sound("block.sculk_catalyst.break");
    public static final SoundEvent SOUL_SOIL_FALL = sound("block.soul_soil.fall");
    public static final SoundEvent SOUL_SOIL_HIT = sound("block.soul_soil.hit");
    public static final SoundEvent SOUL_SOIL_PLACE = sound("block.soul_soil.place");
    public static final SoundEvent SOUL_SOIL_STEP = sound("block.soul_soil.step");
    public static final SoundEvent STONE_FALL = sound("block.stone.fall");
    public static final SoundEvent STONE_HIT = sound("block.stone.hit");
    public static final SoundEvent STONE_PLACE = sound("block.stone.place");
    public static final SoundEvent STONE_STEP = sound("block.stone.step");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(sound("ui.button.click"));

    /**
     * These events are not entered in any registry, unlike Minecraft's, and UI_BUTTON_CLICK is a
     * direct holder instead of a registry reference.
     */
    private static SoundEvent sound(String id) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id)); }
}
