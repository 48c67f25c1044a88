// Stand-in for Forge's IForgeRegistryEntry: something registered under a name.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistryEntry<V> {
    V setRegistryName(ResourceLocation name);

    ResourceLocation getRegistryName();

    abstract class Impl<V> implements IForgeRegistryEntry<V> {
        private ResourceLocation registryName;

        /**
         * Forge throws once a name is set, while this stub overwrites it.
         */
        @SuppressWarnings("unchecked")
        @Override public final V setRegistryName(ResourceLocation name) { registryName = name; return (V) this; }

        public final V setRegistryName(String name) { return setRegistryName(new ResourceLocation(name)); }

        @Override public final ResourceLocation getRegistryName() { return registryName; }
    }
}
