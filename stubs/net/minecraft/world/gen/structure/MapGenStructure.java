// Stand-in for Minecraft 1.12.2's MapGenStructure.
package net.minecraft.world.gen.structure;

import net.minecraft.world.gen.MapGenBase;

public abstract class MapGenStructure extends MapGenBase {
    public abstract String func_143025_a();

    protected abstract boolean func_75047_a(int chunkX, int chunkZ);
}
