package com.bean.beanutils.compat.ffd;

import java.util.Set;

import net.minecraft.block.state.IBlockState;

/**
 * Called on each answer of FFD's moss-replaceable check, once patched.
 */
public final class FfdMossSpread {
    private static final Set<String> EXTRA = Set.of(
            "farmers_future_delight:deepslate", "farmers_future_delight:tuff", "minecraft:gravel");

    private FfdMossSpread() {
    }

    /** FFD's own answer, widened to deepslate, tuff and gravel, matched by registry name. */
    public static boolean canSpreadOnto(boolean replaceable, IBlockState state) {
        return replaceable || EXTRA.contains(String.valueOf(state.func_177230_c().getRegistryName()));
    }
}
