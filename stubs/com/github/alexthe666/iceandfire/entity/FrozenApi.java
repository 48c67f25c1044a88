// Stand-in for legacy Ice and Fire's freeze API: an entity's frozen ticks, kept in its entity data.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.entity.EntityLivingBase;

public class FrozenApi {
    public static void freeze(EntityLivingBase entity, int ticks) { entity.getEntityData().func_74768_a("FrozenTicks", ticks); }
}
