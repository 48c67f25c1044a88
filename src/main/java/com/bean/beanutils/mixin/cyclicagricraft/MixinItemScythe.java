/*
 * Replaces the scythe's UtilHarvester.harvestSingle call with a harvest that ScytheCropHarvest
 * tries first; the original harvest runs only when that returns null. @Pseudo lets the mixin name
 * a target class that may not be present.
 */
package com.bean.beanutils.mixin.cyclicagricraft;

import com.bean.beanutils.compat.cyclicagricraft.ScytheCropHarvest;
import com.lothrazar.cyclicmagic.util.UtilHarvester;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(
    targets = "com.lothrazar.cyclicmagic.item.scythe.ItemScythe",
    remap = false
)
public abstract class MixinItemScythe {

    /**
     * The redirect handler takes the redirected call's arguments (world, cropPos) followed by the
     * target method's own parameters. Both the plain and the SRG method names are listed so either
     * one matches.
     */
    @Redirect(
        method = {
            "onItemUse",
            "func_180614_a"
        },
        at = @At(
            value = "INVOKE",
            target = "Lcom/lothrazar/cyclicmagic/util/UtilHarvester;harvestSingle(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;)Lnet/minecraft/util/NonNullList;"
        ),
        remap = false
    )
    private NonNullList<ItemStack> beanutils$harvestCropSticks(
        World world,
        BlockPos cropPos,
        EntityPlayer player,
        World useWorld,
        BlockPos clickedPos,
        EnumHand hand,
        EnumFacing facing,
        float hitX,
        float hitY,
        float hitZ
    ) {
        // A crop in an unloaded block position yields no drops, so neither harvest path touches
        // it.
        if (!world.func_175667_e(cropPos)) {
            return NonNullList.func_191196_a();
        }
        // Cyclic's own ignore list is read through the invoker and passed along, leaving the
        // decision about ignored blocks to ScytheCropHarvest.
        boolean ignored =
            UtilHarvesterAccess.beanutils$isIgnored(
                world.func_180495_p(cropPos).func_177230_c().getRegistryName()
            );
        NonNullList<ItemStack> drops =
            ScytheCropHarvest.harvest(world, cropPos, player, hand, ignored);
        // Null from ScytheCropHarvest means it did not handle the block.
        return drops != null ? drops : UtilHarvester.harvestSingle(world, cropPos);
    }
}
