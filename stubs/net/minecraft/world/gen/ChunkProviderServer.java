// Stand-in for Minecraft 1.12.2's ChunkProviderServer: the server's chunk provider and its generator.
package net.minecraft.world.gen;

import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderServer implements IChunkProvider {
    public final IChunkGenerator field_186029_c;

    public ChunkProviderServer(IChunkGenerator generator) { this.field_186029_c = generator; }
}
