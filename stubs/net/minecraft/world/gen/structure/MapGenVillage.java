// Stand-in for Minecraft 1.12.2's MapGenVillage: the village grid and its start.
package net.minecraft.world.gen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;

public class MapGenVillage extends MapGenStructure {
    public static List<Biome> field_75055_e = new ArrayList<>();
    private int size;
    private int distance = 32;

    @Override public String func_143025_a() { return "Village"; }

    @Override protected boolean func_75047_a(int chunkX, int chunkZ) { return false; }

    public static class Start extends StructureStart {
        /** Lays out one to four pieces, more for larger villages. */
        public Start(World world, Random random, int chunkX, int chunkZ, int size) {
            components = 1 + random.nextInt(3) + size;
        }
    }
}
