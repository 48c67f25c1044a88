// Test stand-in for FFD's shipwreck generator: chunks of even X hold one.
package xy177.farmersfuturedelight.common.worldgen;

import net.minecraft.world.gen.structure.MapGenStructure;

public class MapGenFFDShipwreck extends MapGenStructure {
    @Override
    public String func_143025_a() {
        return "FFDShipwreck";
    }

    @Override
    protected boolean func_75047_a(int chunkX, int chunkZ) {
        return (chunkX & 1) == 0;
    }
}
