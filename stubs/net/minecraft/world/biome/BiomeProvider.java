// Stand-in for Minecraft 1.12.2's BiomeProvider: a world of one biome.
package net.minecraft.world.biome;

import java.util.List;

public class BiomeProvider {
    private final Biome biome;

    public BiomeProvider(Biome biome) { this.biome = biome; }

    public boolean func_76940_a(int x, int z, int radius, List<Biome> allowed) { return allowed.contains(biome); }
}
