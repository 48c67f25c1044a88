// Stand-in for Minecraft 1.12.2's InventoryCrafting: a crafting grid.
package net.minecraft.inventory;

public class InventoryCrafting {
}
