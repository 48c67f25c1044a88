/*
 * Harvests the crop at a position and uses the return value to report what happened. Null means
 * the tile there is not an IAgriCrop. An empty list means no harvest took place. A filled list
 * holds what AgriCraft's harvest callback produced. Each failing check returns before the harvest
 * call is made.
 */
package com.bean.beanutils.compat.cyclicagricraft;

import com.infinityraider.agricraft.api.v1.crop.IAgriCrop;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Harvests an AgriCraft crop through AgriCraft's own API, if the player may edit the block. */
public final class ScytheCropHarvest {

    private ScytheCropHarvest() {}

    public static NonNullList<ItemStack> harvest(
            final World world,
            final BlockPos pos,
            final EntityPlayer player,
            final EnumHand hand,
            final boolean skipCrossCrops) {
        if (!world.func_175667_e(pos)) {
            return NonNullList.func_191196_a();
        }
        final TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof IAgriCrop)) {
            // Returning null rather than an empty list lets callers tell a non-crop block apart
            // from a crop that could not be harvested.
            return null;
        }

        final NonNullList<ItemStack> drops = NonNullList.func_191196_a();
        final IAgriCrop crop = (IAgriCrop) tile;
        if (world.field_72995_K || skipCrossCrops || crop.isCrossCrop() || !crop.canBeHarvested()) {
            return drops;
        }

        // A null player gets no drops; the edit check uses the UP face and the stack in the given
        // hand.
        if (player == null || !player.func_175151_a(pos, EnumFacing.UP, player.func_184586_b(hand))) {
            return drops;
        }

        crop.onHarvest(stack -> {
            if (stack != null && !stack.func_190926_b()) {
                drops.add(stack.func_77946_l());
            }
        }, player);
        return drops;
    }
}
