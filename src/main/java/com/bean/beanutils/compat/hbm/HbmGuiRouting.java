package com.bean.beanutils.compat.hbm;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Called by HBM's GUI routing, as patched, in place of World.isOutsideBuildHeight. */
public final class HbmGuiRouting {
    private HbmGuiRouting() {}

    // Extended-height worlds keep blocks below Y=0, so only the world's top limit still applies.
    public static boolean isOutsideBuildHeight(World world, BlockPos pos) {
        return pos.func_177956_o() >= 0 && world.func_189509_E(pos);
    }
}
