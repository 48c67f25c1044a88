// Stand-in for Simple Structure Scanner's AbstractStructureProvider: a mod's structures for the scanner.
package com.simplestructurescanner.structure;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public abstract class AbstractStructureProvider {
    protected final Set<ResourceLocation> knownStructures = new LinkedHashSet<>();
    public final Map<ResourceLocation, StructureInfo> structures = new LinkedHashMap<>();
    public final Map<String, List<StructureInfo.LootEntry>> lootTables = new HashMap<>();
    public final String providerId;
    public final String modId;
    public final String modName;
    public final String requiredMod;

    protected AbstractStructureProvider(String providerId, String modId, String modName, String requiredMod) {
        this.providerId = providerId; this.modId = modId; this.modName = modName; this.requiredMod = requiredMod;
    }

    public abstract void postInit();

    public abstract boolean canBeSearched(ResourceLocation id);

    public abstract List<BlockPos> findAllNearby(World world, ResourceLocation id, BlockPos origin, int maxResults);

    public abstract StructureLocation findNearest(World world, ResourceLocation id, BlockPos origin, int skip, Predicate<BlockPos> filter);

    protected void resetStructures() {
        knownStructures.clear();
        structures.clear();
        lootTables.clear();
    }

    protected StructureInfo registerStructure(String path, String nameKey, int sizeX, int sizeY, int sizeZ) {
        ResourceLocation id = new ResourceLocation(modId, path);
        StructureInfo info = new StructureInfo(id, nameKey);
        knownStructures.add(id);
        structures.put(id, info);
        return info;
    }

    protected void apply(StructureInfo info, StructureNBTParser.ParsedStructure preview) { info.preview = preview; }

    protected StructureInfo.LootEntry createLootEntry(String table, String labelKey) { return new StructureInfo.LootEntry(table, labelKey); }

    protected void setLootTables(String path, List<StructureInfo.LootEntry> entries) { lootTables.put(path, entries); }
}
