package com.zaltevio.grimstorage;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config: the guide book gift, crafting job limits and the largest network size.
 */
public final class ServerConfig {
    private ServerConfig() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Whether a player gets a Grim Storage Guide the first time they join a world. */
    public static final ModConfigSpec.BooleanValue GIVE_GUIDE = BUILDER
            .comment("Give each player a Grim Storage Guide the first time they join a world.")
            .define("giveGuideOnFirstJoin", true);

    /** How many crafting jobs can run at once on one network. */
    public static final ModConfigSpec.IntValue MAX_JOBS = BUILDER
            .comment("Most crafting jobs one network runs at the same time.")
            .defineInRange("maxJobsPerNetwork", 32, 1, 256);

    /** Most blocks one network can join together; bigger networks are only partly connected. */
    public static final ModConfigSpec.IntValue MAX_BLOCKS = BUILDER
            .comment("Largest number of blocks one network can join together.",
                    "A network bigger than this is only partly connected, and the Network Controller shows a warning.")
            .defineInRange("maxNetworkBlocks", 16_384, 256, 1_048_576);

    /** Most jobs one player can have running on a network; the per-player slice of the network cap. */
    public static final ModConfigSpec.IntValue MAX_JOBS_PER_PLAYER = BUILDER
            .comment("Most crafting jobs one player can have running on a network at the same time, so one big order",
                    "can't take every slot on a shared network. Set it to the same as maxJobsPerNetwork for no limit.")
            .defineInRange("maxJobsPerPlayer", 16, 1, 256);

    public static final ModConfigSpec SPEC = BUILDER.build();

    public static int maxJobs() { return SPEC.isLoaded() ? MAX_JOBS.get() : 32; }

    public static int maxJobsPerPlayer() { return SPEC.isLoaded() ? MAX_JOBS_PER_PLAYER.get() : 16; }

    public static int maxBlocks() { return SPEC.isLoaded() ? MAX_BLOCKS.get() : 16_384; }

    public static boolean giveGuide() { return !SPEC.isLoaded() || GIVE_GUIDE.get(); }
}
