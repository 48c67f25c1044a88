package com.bean.beanutils.compat.hbm;

import com.bean.beanutils.compat.meteorcharms.FtbMeteorClaimAccess;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;

/** Called by HBM's explosion code, as patched, in place of World's block writes: blocks in valid FTB Utilities claims stay. */
public final class HbmClaimProtection {
    private HbmClaimProtection() {}

    public static boolean setBlockToAir(World world, BlockPos pos) {
        return !isClaimed(world, pos) && world.func_175698_g(pos);
    }

    public static boolean setBlockState(World world, BlockPos pos, IBlockState state) {
        return !isClaimed(world, pos) && world.func_175656_a(pos, state);
    }

    // Claims are kept on the server, and the lookup needs FTB Utilities present.
    private static boolean isClaimed(World world, BlockPos pos) {
        if (world.field_72995_K || !Loader.isModLoaded("ftbutilities")) return false;
        int chunkX = pos.func_177958_n() >> 4, chunkZ = pos.func_177952_p() >> 4;
        return FtbMeteorClaimAccess.intersects(world.field_73011_w.getDimension(), chunkX, chunkX, chunkZ, chunkZ);
    }
}
