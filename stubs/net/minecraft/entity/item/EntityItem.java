// Stand-in for Minecraft 1.12.2's EntityItem: an item lying in the world.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class EntityItem extends Entity {
    private final ItemStack stack;

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        super(world);
        field_70165_t = x; field_70163_u = y; field_70161_v = z;
        this.stack = stack;
    }

    public ItemStack func_92059_d() { return stack; }

    /**
     * Checks only the block at the item's position for the lava block, while Minecraft tests its
     * bounding box for lava material.
     */
    public boolean func_180799_ab() { return field_70170_p.func_180495_p(new BlockPos(this)).func_177230_c() == Blocks.field_150353_l; }
}
