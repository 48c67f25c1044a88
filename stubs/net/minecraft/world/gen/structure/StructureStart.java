// Stand-in for Minecraft 1.12.2's StructureStart: a structure's start and its pieces.
package net.minecraft.world.gen.structure;

public class StructureStart {
    protected int components;

    /** A structure counts once it has more than two pieces. */
    public boolean func_75069_d() { return components > 2; }
}
