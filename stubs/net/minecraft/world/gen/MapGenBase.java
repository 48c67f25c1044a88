// Stand-in for Minecraft 1.12.2's MapGenBase.
package net.minecraft.world.gen;

import java.util.Random;

import net.minecraft.world.World;

public class MapGenBase {
    protected World field_75039_c;

    /** Seeds the random from the world seed and the chunk, so each chunk gets its own sequence. */
    public static void func_191068_a(long seed, Random random, int chunkX, int chunkZ) {
        random.setSeed(seed);
        long xFactor = random.nextLong();
        long zFactor = random.nextLong();
        random.setSeed(chunkX * xFactor ^ chunkZ * zFactor ^ seed);
    }
}
