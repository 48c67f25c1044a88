// Stand-in for Minecraft 1.12.2's Entity: position, world, state flags and the Forge entity data tag.
package net.minecraft.entity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class Entity {
    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public boolean field_70128_L;
    public boolean field_70132_H;
    private final EntityDataManager dataManager = new EntityDataManager();
    private NBTTagCompound entityData;

    public Entity(World world) { this.field_70170_p = world; }

    public void func_70106_y() { field_70128_L = true; }

    public EntityDataManager func_184212_Q() { return dataManager; }

    public NBTTagCompound getEntityData() {
        if (entityData == null) entityData = new NBTTagCompound();
        return entityData;
    }

    public boolean func_180431_b(DamageSource source) { return false; }

    /** As in the game, a plain entity takes no damage. */
    public boolean func_70097_a(DamageSource source, float amount) { return false; }
}
