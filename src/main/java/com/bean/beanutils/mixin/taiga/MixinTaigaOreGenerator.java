package com.bean.beanutils.mixin.taiga;

import com.bean.beanutils.compat.taiga.TaigaOrePlacement;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes TAIGA's ore placement through TaigaOrePlacement. The target class and its method names
 * are this project's reading of the option text, not seen in TAIGA; with require = 0 a wrong
 * guess leaves TAIGA unchanged.
 */
@Pseudo
@Mixin(targets = "com.sosnitzka.taiga.util.Generator", remap = false)
public abstract class MixinTaigaOreGenerator {

    /**
     * Replaces each setBlockState(pos, state) call of the two ore methods. Positions and random
     * calls stay TAIGA's own. The handler is static so it fits static and instance methods alike.
     */
    @Redirect(
        method = { "generateOreDescending", "generateOreStoneVariant" },
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/World;func_175656_a(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/state/IBlockState;)Z",
            remap = false
        ),
        require = 0,
        remap = false
    )
    private static boolean beanutils$setOre(World world, BlockPos pos, IBlockState state) {
        return TaigaOrePlacement.setOre(world, pos, state);
    }
}
