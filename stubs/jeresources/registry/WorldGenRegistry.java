// Stand-in for JustEnoughResources' WorldGenRegistry: keeps the registered entries.
package jeresources.registry;

import java.util.ArrayList;
import java.util.List;

import jeresources.entry.WorldGenEntry;

public class WorldGenRegistry {
    private static final WorldGenRegistry INSTANCE = new WorldGenRegistry();
    private final List<WorldGenEntry> entries = new ArrayList<>();

    public static WorldGenRegistry getInstance() { return INSTANCE; }

    public List<WorldGenEntry> getWorldGen() { return entries; }

    public void registerEntry(WorldGenEntry entry) { entries.add(entry); }
}
