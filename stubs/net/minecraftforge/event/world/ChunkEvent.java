// Stand-in for Forge's ChunkEvent.
package net.minecraftforge.event.world;

public class ChunkEvent {
    public static class Load extends ChunkEvent {
    }
}
