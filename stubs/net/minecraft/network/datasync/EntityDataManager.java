// Stand-in for Minecraft 1.12.2's EntityDataManager: an entity's synced values by key.
package net.minecraft.network.datasync;

import java.util.HashMap;
import java.util.Map;

public class EntityDataManager {
    private final Map<DataParameter<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T func_187225_a(DataParameter<T> key) { return (T) values.get(key); }

    public <T> void func_187227_b(DataParameter<T> key, T value) { values.put(key, value); }
}
