// Stand-in for Minecraft 1.12.2's IRecipe.
package net.minecraft.item.crafting;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.world.World;
import net.minecraftforge.registries.IForgeRegistryEntry;

/**
 * Only func_77569_a is declared, unlike the game's IRecipe, which declares more methods.
 */
public interface IRecipe extends IForgeRegistryEntry<IRecipe> {
    boolean func_77569_a(InventoryCrafting inventory, World world);
}
