// Stand-in for FastSuite's API: the recipes that match a crafting grid.
package com.sosea1.fastsuite112.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.crafting.IRecipe;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class FastSuiteAPI {
    public static Iterable<IRecipe> getCandidateRecipes(InventoryCrafting crafting) {
        List<IRecipe> candidates = new ArrayList<>();
        for (IRecipe recipe : ForgeRegistries.RECIPES) if (recipe.func_77569_a(crafting, null)) candidates.add(recipe);
        return candidates;
    }
}
