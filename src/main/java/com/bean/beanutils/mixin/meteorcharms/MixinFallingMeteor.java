/*
 * Changes how Nyx falling meteors behave when charms or claims protect them.
 * MeteorCharmHooks.isProtected, checked anew on each use, turns off homing, obstacle removal,
 * explosion damage and placement on occupied spots. MeteorClaimProtection acts separately: it can
 * delete a meteor at impact, hide protected blocks from obstacle removal and refuse placement on
 * protected positions. hbmCharms$deflect is the ProtectedMeteor entry that bends a meteor's path
 * and flags it.
 */
package com.bean.beanutils.mixin.meteorcharms;

import com.bean.beanutils.compat.meteorcharms.MeteorCharmHooks;
import com.bean.beanutils.compat.meteorcharms.MeteorClaimProtection;
import com.bean.beanutils.compat.meteorcharms.ProtectedMeteor;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "de.ellpeck.nyx.entity.NyxEntityFallingMeteor", remap = false)
public abstract class MixinFallingMeteor implements ProtectedMeteor {

    @Shadow(remap = false)
    public boolean homing;

    @Shadow(remap = false)
    @Final
    public static DataParameter<Integer> SIZE;

    @Override
    public void hbmCharms$deflect(double px, double pz) {
        // Passes the meteor's field_70165_t and field_70161_v, the point (px, pz) and its current
        // trajectory to MeteorCharmHooks.repel. Element 0 of the result becomes trajectoryX and
        // element 1 becomes trajectoryZ.
        Entity self = (Entity) (Object) this;
        FallingStarMotionAccess motion = (FallingStarMotionAccess) this;
        float[] result = MeteorCharmHooks.repel(
            self.field_70165_t, self.field_70161_v, px, pz,
            motion.hbmCharms$getTrajectoryX(), motion.hbmCharms$getTrajectoryZ());
        motion.hbmCharms$setTrajectoryX(result[0]);
        motion.hbmCharms$setTrajectoryZ(result[1]);
        this.homing = false;
        // Records the deflection as the boolean hbm_hyxcate_protection in the entity's data.
        self.getEntityData().func_74757_a("hbm_hyxcate_protection", true);
    }

    /** Lets the charm hooks prepare each meteor before it joins the world. */
    @Redirect(
        method = "spawn",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/World;func_72838_d(Lnet/minecraft/entity/Entity;)Z"
        )
    )
    private static boolean charms$prepareSpawn(World world, Entity entity) {
        // beforeSpawn sees the entity before func_72838_d adds it, and the original boolean result
        // goes back to spawn unchanged.
        MeteorCharmHooks.beforeSpawn(entity);
        return world.func_72838_d(entity);
    }

    @Unique
    private boolean charms$isProtected() {
        return MeteorCharmHooks.isProtected((Entity) (Object) this);
    }

    // At impact, delete any meteor whose impact the claim protection blocks.
    @Inject(method = "customUpdate", at = @At("HEAD"), remap = false, cancellable = true)
    private void claims$protectImpact(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Acts only when field_72995_K of field_70170_p is false and field_70132_H is true;
        // otherwise the update continues untouched.
        if (self.field_70170_p.field_72995_K || !self.field_70132_H) return;
        Integer size = self.func_184212_Q().func_187225_a(SIZE);
        // SIZE is read from the data manager and passed with the position to blocksImpact. On
        // true, func_70106_y removes the meteor and the cancel skips the rest of customUpdate.
        if (MeteorClaimProtection.blocksImpact(self.field_70170_p, self.field_70165_t, self.field_70161_v, size)) {
            self.func_70106_y();
            ci.cancel();
        }
    }

    // Keep deflected meteors from homing back in.
    @Inject(method = "customUpdate", at = @At("HEAD"), remap = false)
    private void charms$keepDeflection(CallbackInfo ci) {
        // Runs at the head of every customUpdate, so homing is cleared again on each update while
        // the meteor counts as protected.
        if (charms$isProtected()) this.homing = false;
    }

    @Inject(method = "removeObstacles", at = @At("HEAD"), remap = false, cancellable = true)
    private void charms$keepTrees(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels removeObstacles, so a protected meteor reports false and
        // clears nothing.
        if (charms$isProtected()) cir.setReturnValue(false);
    }

    @Redirect(
        method = "removeObstacles",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/World;func_180495_p(Lnet/minecraft/util/math/BlockPos;)Lnet/minecraft/block/state/IBlockState;"
        )
    )
    private static IBlockState claims$obstacleState(World world, BlockPos pos) {
        // Every block-state lookup in removeObstacles passes through here. A claim-protected
        // position reads as the default state of Blocks.field_150350_a in place of its real state.
        return MeteorClaimProtection.protectsBlock(world, pos)
            ? Blocks.field_150350_a.func_176223_P() : world.func_180495_p(pos);
    }

    // Protected meteors explode with no strength and no terrain damage.
    @Redirect(
        method = "customUpdate",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/World;func_72876_a(Lnet/minecraft/entity/Entity;DDDFZ)Lnet/minecraft/world/Explosion;"
        )
    )
    private Explosion charms$harmlessImpact(
        World world, Entity source, double x, double y, double z,
        float strength, boolean smoking
    ) {
        // A protected meteor gets an Explosion built with strength 0 and both flags false, which
        // is only constructed and returned. It never goes through func_72876_a.
        return charms$isProtected()
            ? new Explosion(world, source, x, y, z, 0.0F, false, false)
            : world.func_72876_a(source, x, y, z, strength, smoking);
    }

    @Redirect(
        method = "customUpdate",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/World;func_175656_a(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/state/IBlockState;)Z"
        )
    )
    private boolean charms$placeOnlyInAir(
        World world, BlockPos pos, IBlockState state
    ) {
        // A false return reports the block as not set. Claim-protected positions are never
        // changed, and a protected meteor places only where func_175623_d holds.
        if (MeteorClaimProtection.protectsBlock(world, pos)) return false;
        if (charms$isProtected() && !world.func_175623_d(pos)) return false;
        return world.func_175656_a(pos, state);
    }
}
