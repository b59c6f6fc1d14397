package com.zaltevio.grimstorage.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Liquid experience: converting between experience fluids, stored points and player levels.
 */
public final class Experience {

    /** Millibuckets per experience point. */
    public static final int MB_PER_POINT = 20;

    /** The bulk key everything here deals in. */
    public static final BulkKey KEY = BulkKey.flat(BulkKind.EXPERIENCE);

    private Experience() {
    }

    /** Whether the stack is a fluid in the experience tag. */
    public static boolean isXpFluid(FluidStack stack) {
        return !stack.isEmpty() && stack.is(Tags.Fluids.EXPERIENCE);
    }

    /** Every fluid in the experience tag, leaving out the flowing variants. */
    public static List<Fluid> xpFluids() {
        List<Fluid> out = new ArrayList<>();
        for (Holder<Fluid> h : BuiltInRegistries.FLUID.getTagOrEmpty(Tags.Fluids.EXPERIENCE)) {
            Fluid f = h.value();
            if (f.isSource(f.defaultFluidState()) || !(f instanceof FlowingFluid)) out.add(f);
        }
        return out;
    }

    /**
     * Experience points a player with zero xp needs to have gathered to sit at {@code level}, on the
     * vanilla leveling curve.
     */
    public static long pointsForLevel(int level) {
        long l = level;
        if (level <= 16) return l * l + 6 * l;
        if (level <= 31) return (long) (2.5 * l * l - 40.5 * l + 360);
        return (long) (4.5 * l * l - 162.5 * l + 2220);
    }

    /** A player's whole xp, in points, levels and progress both. */
    public static long points(ServerPlayer player) {
        return pointsForLevel(player.experienceLevel) + Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
    }

    /** Points the player needs to gain {@code levels} more levels from where they stand. */
    public static long pointsToGain(ServerPlayer player, int levels) {
        return pointsForLevel(player.experienceLevel + levels) - points(player);
    }

    /** Sets the player's experience to exactly this many points, clamped to the int range. */
    public static void setPoints(ServerPlayer player, long points) {
        points = Math.max(0, Math.min(points, Integer.MAX_VALUE));
        int level = 0;
        while (level < 21863 && pointsForLevel(level + 1) <= points) level++;
        player.setExperienceLevels(level);
        player.experienceProgress = 0;
        long rest = points - pointsForLevel(level);
        player.totalExperience = (int) points;
        player.setExperiencePoints((int) rest);
    }
}
