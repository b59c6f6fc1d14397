// Stand-in for Minecraft's IntProvider: an int drawn from some distribution.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int sample(RandomSource random);
}
