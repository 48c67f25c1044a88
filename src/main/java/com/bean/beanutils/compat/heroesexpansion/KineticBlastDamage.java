package com.bean.beanutils.compat.heroesexpansion;

import net.minecraftforge.common.config.Configuration;

/** The damage multiplier that KineticBlastPatcher applies to Heroes Expansion's kinetic energy blast. */
public final class KineticBlastDamage {
    private static volatile float multiplier = 1.0F;

    private KineticBlastDamage() {}

    public static void configure(Configuration config) {
        multiplier = config.getFloat(
                "kineticBlastDamageMultiplier", "heroes expansion", 1.0F, 0.0F, 100.0F,
                "Multiplies the damage that Heroes Expansion's kinetic energy blast deals to each entity it hits. 1.0 keeps the mod's own damage. Restart required.");
    }

    /** Called by the patched blast with the damage it is about to deal. */
    public static float scale(float damage) {
        return damage * multiplier;
    }
}
