// Stand-in for Minecraft 1.12.2's WorldInfo: the seed and the structures switch.
package net.minecraft.world.storage;

public class WorldInfo {
    private final long seed;
    private final boolean mapFeatures;

    public WorldInfo(long seed, boolean mapFeatures) { this.seed = seed; this.mapFeatures = mapFeatures; }

    public long func_76063_b() { return seed; }

    public boolean func_76089_r() { return mapFeatures; }
}
