/*
 * Exposes UtilHarvester's isIgnored through a Mixin invoker; the body only runs when the invoker
 * was not applied, and then throws an AssertionError.
 */
package com.bean.beanutils.mixin.cyclicagricraft;

import net.minecraft.util.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "com.lothrazar.cyclicmagic.util.UtilHarvester", remap = false)
public interface UtilHarvesterAccess {

    @Invoker(value = "isIgnored", remap = false)
    static boolean beanutils$isIgnored(ResourceLocation blockId) {
        throw new AssertionError("Cyclic harvester invoker was not applied");
    }
}
