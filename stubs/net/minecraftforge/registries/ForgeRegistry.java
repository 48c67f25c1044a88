// Stand-in for Forge's ForgeRegistry: keeps what is registered, in order, by name.
package net.minecraftforge.registries;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V extends IForgeRegistryEntry<V>> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    /**
     * A null registry name is stored here, where Forge rejects it, and no numeric ids are
     * assigned.
     */
    @Override public void register(V value) {
        if (entries.putIfAbsent(value.getRegistryName(), value) != null) {
            throw new IllegalArgumentException("Duplicate registration " + value.getRegistryName());
        }
    }

    @Override public boolean containsKey(ResourceLocation key) { return entries.containsKey(key); }

    @Override public V getValue(ResourceLocation key) { return entries.get(key); }

    @Override public Iterator<V> iterator() { return entries.values().iterator(); }
}
