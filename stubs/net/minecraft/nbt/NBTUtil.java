// Stand-in for Minecraft 1.12.2's NBTUtil: writes a block state as its Name.
package net.minecraft.nbt;

import net.minecraft.block.state.IBlockState;

public class NBTUtil {
    public static NBTTagCompound func_190009_a(NBTTagCompound tag, IBlockState state) {
        tag.func_74778_a("Name", state.func_177230_c().getRegistryName().toString());
        return tag;
    }
}
