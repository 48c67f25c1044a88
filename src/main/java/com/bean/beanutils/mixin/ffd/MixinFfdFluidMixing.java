package com.bean.beanutils.mixin.ffd;

import com.bean.beanutils.compat.ffd.FfdMixingNeighbour;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes the block reads of FFD's fluid mixing through FfdMixingNeighbour. The target class and
 * method name are this project's reading of the option text, not seen in FFD; with require = 0 a
 * wrong guess leaves FFD unchanged.
 */
@Pseudo
@Mixin(targets = "xy177.farmersfuturedelight.api.WaterloggedBlockApi", remap = false)
public abstract class MixinFfdFluidMixing {

    /**
     * Replaces each getBlockState call of checkForMixing. The handler is static so it fits static
     * and instance methods alike.
     */
    @Redirect(
        method = "checkForMixing",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/World;func_180495_p(Lnet/minecraft/util/math/BlockPos;)Lnet/minecraft/block/state/IBlockState;",
            remap = false
        ),
        require = 0,
        remap = false
    )
    private static IBlockState beanutils$neighbourState(World world, BlockPos pos) {
        return FfdMixingNeighbour.neighbourState(world, pos);
    }
}
