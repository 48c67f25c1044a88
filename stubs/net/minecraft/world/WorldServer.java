// Stand-in for Minecraft 1.12.2's WorldServer.
package net.minecraft.world;

import net.minecraft.world.storage.WorldInfo;

public class WorldServer extends World {
    public WorldServer(WorldProvider provider, WorldInfo info) { super(provider, info, false); }
}
