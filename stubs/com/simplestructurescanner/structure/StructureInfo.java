// Stand-in for Simple Structure Scanner's StructureInfo: what the scanner shows of a structure.
package com.simplestructurescanner.structure;

import java.util.Set;

import net.minecraft.util.ResourceLocation;

public class StructureInfo {
    public final ResourceLocation id;
    public final String nameKey;
    public Set<DimensionInfo> validDimensions;
    public LocalizedText rarity;
    public StructureNBTParser.ParsedStructure preview;

    public StructureInfo(ResourceLocation id, String nameKey) { this.id = id; this.nameKey = nameKey; }

    public void setValidDimensions(Set<DimensionInfo> dimensions) { validDimensions = dimensions; }

    public void setRarity(LocalizedText rarity) { this.rarity = rarity; }

    public static final class LootEntry {
        public final String table;
        public final String labelKey;

        public LootEntry(String table, String labelKey) { this.table = table; this.labelKey = labelKey; }
    }
}
