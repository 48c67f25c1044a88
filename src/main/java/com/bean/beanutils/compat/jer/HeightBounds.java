/*
 * Holds a validated Y range for ore profiling and resolves it at runtime from whichever
 * height-extending mod is present, finding it by class name through reflection. forWorld tries one
 * mod's hooks; when that class is absent, it falls to forDimension, which tries another mod and
 * then the 0..256 default.
 */
package com.bean.beanutils.compat.jer;

import net.minecraft.world.World;

public final class HeightBounds {
    public final int minY;
    public final int maxY;

    public HeightBounds(int minY, int maxY) {
        // Rejects ranges outside -256..512, and also empty or inverted ones such as 64..64.
        if (minY < -256 || maxY > 512 || minY >= maxY) {
            throw new IllegalArgumentException("Unsupported profiling bounds: " + minY + ".." + maxY);
        }
        this.minY = minY;
        this.maxY = maxY;
    }

    // Prefers Farmer's Future Delight height hooks, falling back to the dimension lookup when absent.
    public static HeightBounds forWorld(World world) {
        try {
            Class<?> ffdHooks = Class.forName("xy177.farmersfuturedelight.core.FFDHeightHooks");
            return new HeightBounds(
                    (Integer) ffdHooks.getMethod("minY", World.class).invoke(null, world),
                    (Integer) ffdHooks.getMethod("maxYExclusive", World.class).invoke(null, world));
        } catch (ClassNotFoundException exception) {
            return forDimension(world.field_73011_w.getDimension());
        } catch (ReflectiveOperationException exception) {
            // Only a missing class falls back; a class without the expected public static methods,
            // or one whose method throws, becomes an IllegalStateException.
            throw new IllegalStateException("Cannot resolve Farmer's Future Delight profiling bounds", exception);
        }
    }

    // Uses DepthsUpdate's height manager when present, otherwise the vanilla 0..256 range.
    public static HeightBounds forDimension(int dimension) {
        try {
            Class<?> manager = Class.forName("sayys.depthsupdate.core.HeightManager");
            // The returned object's minY and maxY are looked up on its runtime class, so any type
            // exposing those public no-arg methods works.
            Object bounds = manager.getMethod("get", int.class).invoke(null, dimension);
            return new HeightBounds(
                    (Integer) bounds.getClass().getMethod("minY").invoke(bounds),
                    (Integer) bounds.getClass().getMethod("maxY").invoke(bounds));
        } catch (ClassNotFoundException exception) {
            return new HeightBounds(0, 256);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot resolve DepthsUpdate profiling bounds", exception);
        }
    }
}
