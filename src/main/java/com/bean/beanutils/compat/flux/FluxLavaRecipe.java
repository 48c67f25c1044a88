/*
 * Calls func_180431_b with a fixed DamageSource on an item entity, but only when a long chain of
 * world, entity, config and stack conditions all hold.
 */
package com.bean.beanutils.compat.flux;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.init.Items;
import net.minecraft.util.DamageSource;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.common.core.EntityFireItem;

public final class FluxLavaRecipe {
    private FluxLavaRecipe() {}

    public static void update(EntityItem item) {
        // The && chain short-circuits, so the null world check guards the field reads after it,
        // and instanceof comes before the cast to EntityFireItem.
        if (item.field_70170_p != null && !item.field_70170_p.field_72995_K && !item.field_70128_L &&
                FluxConfig.enableFluxRecipe && FluxConfig.enableOldRecipe &&
                item instanceof EntityFireItem && !((EntityFireItem) item).changed && !item.func_92059_d().func_190926_b() &&
                item.func_92059_d().func_77973_b() == Items.field_151137_ax && item.func_180799_ab()) {
            item.func_180431_b(DamageSource.field_76372_a);
        }
    }
}
