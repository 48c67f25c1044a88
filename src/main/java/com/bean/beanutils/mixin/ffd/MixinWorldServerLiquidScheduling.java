/*
 * Replaces the read of scheduledUpdatesAreImmediate inside WorldServer.updateBlockTick with
 * FFDImmediateLiquidTickGuard.shouldUpdateImmediately. That guard, not the world field, then
 * decides whether a scheduled block tick takes the immediate path. Two redirects aim at the same
 * spot: one by updateBlockTick and scheduledUpdatesAreImmediate, the other by func_175654_a and
 * field_72999_e. Each has require = 0, and their shared group with min and max of 1 demands that
 * exactly one of them applies.
 */
package com.bean.beanutils.mixin.ffd;

import com.bean.beanutils.compat.ffd.FFDImmediateLiquidTickGuard;

import net.minecraft.block.Block;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WorldServer.class, remap = false)
public abstract class MixinWorldServerLiquidScheduling {

    @Redirect(
        method = "updateBlockTick(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/Block;II)V",
        at = @At(
            value = "FIELD",
            target = "Lnet/minecraft/world/WorldServer;scheduledUpdatesAreImmediate:Z",
            opcode = Opcodes.GETFIELD,
            remap = false
        ),
        require = 0,
        remap = false
    )
    @Group(name = "beanutils$liquidScheduler", min = 1, max = 1)
    private boolean beanutils$queueImmediateLiquids(
        WorldServer world,
        BlockPos pos,
        Block block,
        int delay,
        int priority
    ) {
        // The world parameter is the WorldServer whose field was being read. The returned boolean
        // stands in for that field's value, so the answer depends on this world and block.
        return FFDImmediateLiquidTickGuard.shouldUpdateImmediately(world, block);
    }

    @Redirect(
        method = "func_175654_a(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/Block;II)V",
        at = @At(
            value = "FIELD",
            target = "Lnet/minecraft/world/WorldServer;field_72999_e:Z",
            opcode = Opcodes.GETFIELD,
            remap = false
        ),
        require = 0,
        remap = false
    )
    @Group(name = "beanutils$liquidScheduler", min = 1, max = 1)
    private boolean beanutils$queueImmediateLiquidsSrg(
        WorldServer world,
        BlockPos pos,
        Block block,
        int delay,
        int priority
    ) {
        return FFDImmediateLiquidTickGuard.shouldUpdateImmediately(world, block);
    }
}
