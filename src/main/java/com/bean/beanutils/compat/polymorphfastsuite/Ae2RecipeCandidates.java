/*
 * Picks the recipes to search for a crafting grid: when the context's runtime class name equals
 * one of three listed names, FastSuiteAPI supplies candidates for that grid; otherwise the full
 * Forge recipe registry is returned.
 */
package com.bean.beanutils.compat.polymorphfastsuite;

import com.sosea1.fastsuite112.api.FastSuiteAPI;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.crafting.IRecipe;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public final class Ae2RecipeCandidates {

    private Ae2RecipeCandidates() {}

    public static Iterable<IRecipe> get(Object context, InventoryCrafting crafting) {
        // The context must be non-null, since its class is read directly.
        String name = context.getClass().getName();
        if (name.equals("com.shiver.polymorphlegacy.compat.ae2.Ae2CraftingContext")
                || name.equals("com.bean.beanutils.compat.polymorphwireless.WirelessContext")
                || name.equals("com.bean.beanutils.compat.polymorphae2.PatternContext")) {
            return FastSuiteAPI.getCandidateRecipes(crafting);
        }
        return ForgeRegistries.RECIPES;
    }
}
