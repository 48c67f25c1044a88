// Stand-in for Minecraft 1.12.2's Explosion: made, not detonated, by the stand-in.
package net.minecraft.world;

import net.minecraft.entity.Entity;

public class Explosion {
    public final float field_77280_f;
    public final boolean field_82755_b;

    public Explosion(World world, Entity source, double x, double y, double z, float size, boolean flaming, boolean damagesTerrain) {
        this.field_77280_f = size;
        this.field_82755_b = damagesTerrain;
    }
}
