// Stand-in for Simple Structure Scanner's ValidationContextManager: the world that structures are generated in; the stand-in runs in one world, so it is the world given.
package com.simplestructurescanner.structure.validation;

import net.minecraft.world.World;

public final class ValidationContextManager {
    private ValidationContextManager() {}

    public static World getGenerationWorld(World world) { return world; }
}
