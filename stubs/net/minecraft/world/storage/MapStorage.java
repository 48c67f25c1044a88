// Stand-in for Minecraft 1.12.2's MapStorage: a world's saved data, kept in memory by name.
package net.minecraft.world.storage;

import java.util.HashMap;
import java.util.Map;

public class MapStorage {
    private final Map<String, WorldSavedData> data = new HashMap<>();

    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> type, String name) {
        WorldSavedData saved = data.get(name);
        return type.isInstance(saved) ? saved : null;
    }

    public void func_75745_a(String name, WorldSavedData value) { data.put(name, value); }
}
