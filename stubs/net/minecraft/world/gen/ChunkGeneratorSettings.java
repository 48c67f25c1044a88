// Stand-in for Minecraft 1.12.2's ChunkGeneratorSettings.
package net.minecraft.world.gen;

public class ChunkGeneratorSettings {
    public boolean field_177831_v = true;
}
