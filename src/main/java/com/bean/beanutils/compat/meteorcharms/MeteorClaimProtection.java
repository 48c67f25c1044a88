/*
 * Decides whether a meteor impact area, or the chunk of a single block, touches a valid FTB
 * Utilities claim. It turns block coordinates into chunk ranges for FtbMeteorClaimAccess.
 * configure must run first. Until then, and whenever the option is off or either mod is missing,
 * both checks return false.
 */
package com.bean.beanutils.compat.meteorcharms;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.Loader;

/** Checks Hyxcate meteor impacts and blocks against valid FTB Utilities claims. */
public final class MeteorClaimProtection {
    private static boolean enabled;

    private MeteorClaimProtection() {}

    public static void configure(Configuration config) {
        enabled = config.getBoolean(
            "protectClaims", "hyxcate meteors", true,
            "Cancel Hyxcate meteor impacts whose damage area overlaps any valid FTB Utilities claim. "
                + "Protects claim borders, trees and blocks, including meteor deposits and fluids. Applies even if the team allows other explosions. Restart required."
        ) && Loader.isModLoaded("nyx") && Loader.isModLoaded("ftbutilities");
    }

    public static boolean blocksImpact(World world, double x, double z, int size) {
        if (!enabled || world.field_72995_K) return false;
        // The checked square reaches size*8+10 blocks each way from the impact, and a negative
        // size acts as 0. For example, size 2 at x=100 gives range 26, blocks 74..126 and chunks
        // 4..7; floor followed by >>4 also rounds negative coordinates down.
        double range = Math.max(0, size) * 8D + 10D;
        return FtbMeteorClaimAccess.intersects(
            world.field_73011_w.getDimension(),
            MathHelper.func_76128_c(x - range) >> 4, MathHelper.func_76128_c(x + range) >> 4,
            MathHelper.func_76128_c(z - range) >> 4, MathHelper.func_76128_c(z + range) >> 4
        );
    }

    public static boolean protectsBlock(World world, BlockPos pos) {
        if (!enabled || world.field_72995_K) return false;
        int chunkX = pos.func_177958_n() >> 4, chunkZ = pos.func_177952_p() >> 4;
        return FtbMeteorClaimAccess.intersects(
            world.field_73011_w.getDimension(), chunkX, chunkX, chunkZ, chunkZ
        );
    }
}
