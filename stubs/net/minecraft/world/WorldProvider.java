// Stand-in for Minecraft 1.12.2's WorldProvider: the dimension of a world and its biomes.
package net.minecraft.world;

import net.minecraft.world.biome.BiomeProvider;

public class WorldProvider {
    private final int dimension;
    private final DimensionType type;
    public BiomeProvider field_76578_c;

    public WorldProvider(int dimension, DimensionType type) { this.dimension = dimension; this.type = type; }

    public int getDimension() { return dimension; }

    public DimensionType func_186058_p() { return type; }
}
