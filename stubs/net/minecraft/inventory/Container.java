// Stand-in for Minecraft 1.12.2's Container: its window id and the button handler that the button packet reaches.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;

public class Container {
    public int field_75152_c;

    public boolean func_75140_a(EntityPlayer player, int id) { return false; }
}
