/*
 * Calls FluxLavaRecipe.update with the item entity at the start of every EntityItem update. The
 * method is listed both as onUpdate and as func_70071_h_, so the injection finds it under
 * whichever name is present.
 */
package com.bean.beanutils.mixin.flux;

import com.bean.beanutils.compat.flux.FluxLavaRecipe;

import net.minecraft.entity.item.EntityItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityItem.class, remap = false)
public abstract class MixinFluxLavaRecipe {
    @Inject(method = { "onUpdate()V", "func_70071_h_()V" }, at = @At("HEAD"), remap = false)
    private void beanutils$convertFluxInLava(CallbackInfo ci) {
        FluxLavaRecipe.update((EntityItem) (Object) this);
    }
}
