// Stand-in for Flux Networks' EntityFireItem: an item that fire or lava changes once.
package sonar.fluxnetworks.common.core;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class EntityFireItem extends EntityItem {
    public boolean changed;

    public EntityFireItem(World world, double x, double y, double z, ItemStack stack) { super(world, x, y, z, stack); }

    @Override public boolean func_180431_b(DamageSource source) {
        if (source.func_76347_k() && !changed) changed = true;
        return true;
    }
}
