// Stand-in for Minecraft 1.12.2's TileEntity.
package net.minecraft.tileentity;

public class TileEntity {
    protected net.minecraft.world.World field_145850_b;

    /** Forge's default: a block entity exposes no capability unless its class adds one. */
    public boolean hasCapability(net.minecraftforge.common.capabilities.Capability<?> capability, net.minecraft.util.EnumFacing facing) { return false; }

    public net.minecraft.world.World func_145831_w() { return field_145850_b; }
}
