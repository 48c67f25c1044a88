/*
 * Decides whether a block's scheduled update should run at once by reading World's
 * immediate-update flag through reflection. When the deferral config option is on, it answers
 * false for liquid blocks even while that flag is set.
 */
package com.bean.beanutils.compat.ffd;

import com.bean.beanutils.config.WorldgenPerformanceConfig;

import java.lang.reflect.Field;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.ReflectionHelper;

public final class FFDImmediateLiquidTickGuard {
    /**
     * The field is resolved once, when the class initializes, by trying each listed name, so a
     * failed lookup surfaces the first time this class is used.
     */
    private static final Field IMMEDIATE_UPDATES = ReflectionHelper.findField(World.class,
            "field_72999_e", "scheduledUpdatesAreImmediate", "d");

    private FFDImmediateLiquidTickGuard() {
    }

    public static boolean shouldUpdateImmediately(World world, Block block) {
        return getImmediateUpdates(world)
                && (!WorldgenPerformanceConfig.deferFfdImmediateLiquidCascades || !(block instanceof BlockLiquid));
    }

    private static boolean getImmediateUpdates(World world) {
        try {
            return IMMEDIATE_UPDATES.getBoolean(world);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Could not read World's immediate-update flag", exception);
        }
    }
}
