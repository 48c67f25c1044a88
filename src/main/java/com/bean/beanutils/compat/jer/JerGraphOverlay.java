/*
 * Adds sampled ore height graphs from a bundled JSON resource to JER's world-generation registry,
 * behind a switch that configure reads. apply() loads the resource and passes it to
 * apply(JsonArray, boolean), with a flag that is true when either height mod is loaded. That
 * method indexes existing entries by block, meta and normalized dimension. Each sample then either
 * registers a new graph with its drops, or, for an overworld graph starting at or above Y=0,
 * registers an extra drop-less entry holding only its below-zero part.
 */
package com.bean.beanutils.compat.jer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jeresources.api.distributions.DistributionBase;
import jeresources.api.drop.LootDrop;
import jeresources.api.restrictions.DimensionRestriction;
import jeresources.api.restrictions.Restriction;
import jeresources.entry.WorldGenEntry;
import jeresources.registry.WorldGenRegistry;

import net.minecraft.block.Block;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class JerGraphOverlay {
    private static final Logger LOG = LogManager.getLogger("BeanUtils JER");
    /**
     * Defaults to true, so apply() still runs if configure was never called.
     */
    private static boolean enabled = true;

    private JerGraphOverlay() {}

    public static void configure(Configuration config) {
        enabled = config.getBoolean(
                "loadSampledOreGraphs", "jer compatibility", true,
                "Supplement JER with sampled PridaVex Nether/End and negative-height ore graphs. Existing negative-height and dimension graphs take priority. Does not change ore generation. Restart required.");
    }

    public static void apply() {
        if (!enabled) return;
        try (InputStream stream = JerGraphOverlay.class.getClassLoader()
                .getResourceAsStream("assets/beanutils/jer/ore-samples.json")) {
            // A missing resource and any parse or registry failure are logged rather than thrown;
            // samples registered before a failure stay registered.
            if (stream == null) throw new IOException("Missing BeanUtils sampled ore graphs");
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                apply(new JsonParser().parse(reader).getAsJsonArray(),
                        Loader.isModLoaded("farmers_future_delight") || Loader.isModLoaded("depthsupdate"));
            }
        } catch (IOException | RuntimeException exception) {
            LOG.error("Could not supplement JER ore graphs", exception);
        }
    }

    public static void apply(JsonArray samples, boolean fullBounds) {
        WorldGenRegistry registry = WorldGenRegistry.getInstance();
        // Keys combine registry name, meta and normalized dimension, so "Dim 0: Overworld" and
        // "overworld" both map to "0" and find the same entry.
        Map<String, WorldGenEntry> existing = new HashMap<>();
        for (WorldGenEntry entry : registry.getWorldGen()) {
            existing.put(key(entry.getBlock(), entry.getDimension()), entry);
        }

        int added = 0;
        int extended = 0;
        int missingBlocks = 0;
        for (JsonElement element : samples) {
            JsonObject sample = element.getAsJsonObject();
            String dimension = sample.get("dim").getAsString();
            boolean overworld = normalizeDimension(dimension).equals("0");
            if (overworld && !fullBounds) continue;
            ItemStack block = blockStack(sample.get("block").getAsString());
            if (block.func_190926_b()) {
                missingBlocks++;
                continue;
            }

            String key = key(block, dimension);
            WorldGenEntry existingEntry = existing.get(key);
            // A malformed distrib throws out of this loop, which ends the whole pass at the catch
            // in apply().
            DistributionBase distribution = HeightCurves.parse(sample.get("distrib").getAsString());
            Restriction restriction;
            LootDrop[] drops;
            boolean silkTouch;
            if (existingEntry != null) {
                // Only add the below-zero part to overworld graphs that don't already cover it.
                if (!overworld || existingEntry.getMinY() < 0) continue;
                // The cast holds because HeightCurves.parse always returns a DistributionOffset.
                int minY = ((DistributionOffset) distribution).getMinY();
                // A sample with no points below 0 has nothing to add and is skipped.
                if (minY >= 0) continue;
                float[] negativeOnly = distribution.getDistribution().clone();
                // Index -minY is Y=0, so zeroing from there keeps only negative heights: with
                // minY=-64, slots 0..63 survive and slot 64 onward becomes 0.
                Arrays.fill(negativeOnly, -minY, negativeOnly.length, 0.0F);
                distribution = new DistributionOffset(negativeOnly, minY);
                restriction = existingEntry.getRestriction();
                // The extra entry carries no drops and no silk touch, so it contributes only the
                // height curve.
                drops = new LootDrop[0];
                silkTouch = false;
                extended++;
            } else {
                restriction = new Restriction(new DimensionRestriction(dimension));
                drops = drops(sample);
                silkTouch = sample.has("silktouch") && sample.get("silktouch").getAsBoolean();
                added++;
            }
            WorldGenEntry entry = new WorldGenEntry(block, distribution, restriction, silkTouch, drops);
            registry.registerEntry(entry);
            // For an extended key the original entry stays in the map, so a later overworld sample
            // with the same key is checked against its minY again.
            existing.put(key, existingEntry == null ? entry : existingEntry);
        }
        LOG.info("JER ore samples: {} new graphs, {} extended below zero, {} missing blocks skipped", added, extended, missingBlocks);
    }

    private static String key(ItemStack stack, String dimension) {
        return stack.func_77973_b().getRegistryName() + ":" + stack.func_77960_j() + ":" + normalizeDimension(dimension);
    }

    public static String normalizeDimension(String dimension) {
        String normalized = dimension.trim().toLowerCase(Locale.ROOT);
        // "Dim <id>: <name>" form yields the numeric id.
        if (normalized.startsWith("dim ") && normalized.indexOf(':') > 4) {
            // For "Dim -1: The Nether" this yields "-1"; the index check requires at least one
            // character between "dim " and the colon.
            return normalized.substring(4, normalized.indexOf(':')).trim();
        }
        if (normalized.equals("overworld") || normalized.equals("minecraft:overworld")) return "0";
        if (normalized.equals("nether") || normalized.equals("the_nether") || normalized.equals("minecraft:the_nether")) return "-1";
        if (normalized.equals("end") || normalized.equals("the_end") || normalized.equals("minecraft:the_end")) return "1";
        // Any other name comes back lowercased and trimmed.
        return normalized;
    }

    private static ItemStack blockStack(String key) {
        // The limit of 4 keeps any colons inside a trailing fourth part intact, leaving modid,
        // name and optional meta in the first three parts.
        String[] parts = key.split(":", 4);
        ResourceLocation id = new ResourceLocation(parts[0], parts[1]);
        // Unregistered ids, and blocks whose item is Items.field_190931_a, both return
        // ItemStack.field_190927_a instead of throwing.
        if (!ForgeRegistries.BLOCKS.containsKey(id)) return ItemStack.field_190927_a;
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        Item item = Item.func_150898_a(block);
        if (item == Items.field_190931_a) return ItemStack.field_190927_a;
        // Meta defaults to 0; a non-numeric third part throws NumberFormatException.
        int meta = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        return new ItemStack(item, 1, meta);
    }

    /**
     * Builds one LootDrop per entry in each listed drop's fortunes object, passing the value as a
     * float and the key parsed as an int. So {"0":1.0,"3":2.5} under one item gives two drops
     * sharing one stack. Unregistered items are skipped, drops without fortunes add nothing, and a
     * bad NBT fourth part throws.
     */
    private static LootDrop[] drops(JsonObject sample) {
        List<LootDrop> drops = new ArrayList<>();
        if (sample.has("dropsList")) {
            for (JsonElement dropElement : sample.getAsJsonArray("dropsList")) {
                JsonObject source = dropElement.getAsJsonObject();
                String[] parts = source.get("itemStack").getAsString().split(":", 4);
                ResourceLocation id = new ResourceLocation(parts[0], parts[1]);
                if (!ForgeRegistries.ITEMS.containsKey(id)) continue;
                ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id), 1,
                        parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
                if (parts.length > 3) {
                    try {
                        stack.func_77982_d(JsonToNBT.func_180713_a(parts[3]));
                    } catch (Exception exception) {
                        throw new IllegalArgumentException("Invalid sampled drop NBT", exception);
                    }
                }
                if (source.has("fortunes")) {
                    for (Map.Entry<String, JsonElement> fortune : source.getAsJsonObject("fortunes").entrySet()) {
                        drops.add(new LootDrop(stack, fortune.getValue().getAsFloat(), Integer.parseInt(fortune.getKey())));
                    }
                }
            }
        }
        return drops.toArray(new LootDrop[0]);
    }
}
