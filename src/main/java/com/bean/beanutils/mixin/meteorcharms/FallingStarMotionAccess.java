/*
 * Gives read and write access to the trajectoryX and trajectoryZ float fields of
 * NyxEntityFallingStar. MixinFallingMeteor casts a meteor to this interface to change its
 * horizontal path, and @Pseudo lets the mixin apply even when that class is absent.
 */
package com.bean.beanutils.mixin.meteorcharms;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "de.ellpeck.nyx.entity.NyxEntityFallingStar", remap = false)
public interface FallingStarMotionAccess {

    @Accessor(value = "trajectoryX", remap = false)
    float hbmCharms$getTrajectoryX();

    @Accessor(value = "trajectoryX", remap = false)
    void hbmCharms$setTrajectoryX(float value);

    @Accessor(value = "trajectoryZ", remap = false)
    float hbmCharms$getTrajectoryZ();

    @Accessor(value = "trajectoryZ", remap = false)
    void hbmCharms$setTrajectoryZ(float value);
}
