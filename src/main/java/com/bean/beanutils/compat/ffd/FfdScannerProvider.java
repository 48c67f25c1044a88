/*
 * Adds Farmer's Future Delight structures to the structure scanner. register installs the provider
 * only when the mod is loaded and its shipwreck generator class exists. postInit rebuilds four
 * entries, each limited to the overworld, with a rarity text, an optional preview and its chest
 * loot tables. Searches are passed to FfdStructureSearch against the generation world, and
 * findNearest picks from that nearest-first list.
 */
package com.bean.beanutils.compat.ffd;

import com.simplestructurescanner.structure.AbstractStructureProvider;
import com.simplestructurescanner.structure.DimensionInfo;
import com.simplestructurescanner.structure.LocalizedText;
import com.simplestructurescanner.structure.StructureInfo;
import com.simplestructurescanner.structure.StructureLocation;
import com.simplestructurescanner.structure.StructureNBTParser;
import com.simplestructurescanner.structure.StructureProviderRegistry;
import com.simplestructurescanner.structure.validation.ValidationContextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;

public final class FfdScannerProvider extends AbstractStructureProvider {
    public FfdScannerProvider() {
        super("farmers_future_delight", "farmers_future_delight", "Farmer's Future Delight", "farmers_future_delight");
    }

    public static void register() {
        if (!Loader.isModLoaded("farmers_future_delight")) {
            return;
        }
        try {
            // Passing false loads the class without running its static initializer, so this only
            // checks that the class is present.
            Class.forName("xy177.farmersfuturedelight.common.worldgen.MapGenFFDShipwreck", false,
                    FfdScannerProvider.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            return;
        }
        StructureProviderRegistry.registerProvider(new FfdScannerProvider());
    }

    @Override
    public void postInit() {
        resetStructures();
        add("shipwreck", "shipwreck/rightsideup_full_p0",
                "One candidate per 24 x 24 chunks; ocean/beach biomes",
                "shipwreck_map", "shipwreck_supply", "shipwreck_treasure");
        add("ocean_ruin", "underwater_ruin/big_warm_4",
                "One candidate per 20 x 20 chunks; ocean biomes",
                "underwater_ruin_small", "underwater_ruin_big");
        // A null template makes FfdScannerTemplates.load build a single-block preview instead of
        // reading a file.
        add("buried_treasure", null, "1% of beach chunks; terrain dependent",
                "buried_treasure");
        add("pillager_outpost", "pillager_outpost/watchtower",
                "32 x 32 chunk grid; 1 in 5 candidates, biome and village exclusion rules",
                "pillager_outpost");
    }

    private void add(String path, String template, String rarity, String... loot) {
        StructureInfo info = registerStructure(path, "gui.beanutils.ffd." + path, 0, 0, 0);
        info.setValidDimensions(Collections.singleton(DimensionInfo.OVERWORLD));
        info.setRarity(LocalizedText.literal(rarity));
        // load returns null when the template cannot be prepared, and the structure is then
        // registered without a preview.
        StructureNBTParser.ParsedStructure preview = FfdScannerTemplates.load(template);
        if (preview != null) {
            apply(info, preview);
        }
        List<StructureInfo.LootEntry> entries = new ArrayList<>();
        // Each name becomes a table id under the mod's chests folder, e.g. shipwreck_map gives
        // farmers_future_delight:chests/shipwreck_map.
        for (String table : loot) {
            entries.add(createLootEntry("farmers_future_delight:chests/" + table,
                    "gui.structurescanner.loot.chest"));
        }
        setLootTables(path, entries);
    }

    @Override
    public boolean canBeSearched(ResourceLocation id) {
        return knownStructures.contains(id);
    }

    @Override
    public List<BlockPos> findAllNearby(World world, ResourceLocation id, BlockPos origin, int maxResults) {
        if (world == null || !canBeSearched(id)) {
            // The list returned here is a new mutable one because findNearest removes entries from
            // the result.
            return new ArrayList<>();
        }
        // The string from id.func_110623_a selects the case in FfdStructureSearch.find, and a
        // string with no matching case there yields an empty list.
        return FfdStructureSearch.find(ValidationContextManager.getGenerationWorld(world), origin, maxResults,
                id.func_110623_a());
    }

    @Override
    public StructureLocation findNearest(World world, ResourceLocation id, BlockPos origin, int skip,
            Predicate<BlockPos> filter) {
        // The search is capped at 200 positions before the filter runs, so matches lying beyond
        // those 200 nearest are never seen.
        List<BlockPos> positions = findAllNearby(world, id, origin, 200);
        if (filter != null) {
            positions.removeIf(p -> !filter.test(p));
        }
        // skip indexes the filtered, nearest-first list: with 5 positions, skip 2 returns the
        // third nearest and reports 5 as the total, while skip 5 or a negative skip returns null.
        return skip >= 0 && skip < positions.size()
                ? new StructureLocation(positions.get(skip), skip, positions.size(), true) : null;
    }
}
