package com.bean.beanutils.compat.builderwand;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Called by the builder wand, as patched, in place of Block.getStateForPlacement. */
public final class WandPlacement {
    private WandPlacement() {}

    /** The wand's own hit coordinates give way to those of the click, added last. */
    public static IBlockState getStateForPlacement(Block block, World world, BlockPos pos, EnumFacing facing,
            float wandX, float wandY, float wandZ, int meta, EntityLivingBase placer, EnumHand hand,
            float hitX, float hitY, float hitZ) {
        return block.getStateForPlacement(world, pos, facing, hitX, hitY, hitZ, meta, placer, hand);
    }
}
