// JerHeightPatcher's template: JER's WorldGenAdapter reading graphs through HeightCurves, below 0 included.
package jeresources.json;

import com.bean.beanutils.compat.jer.HeightCurves;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

import jeresources.api.restrictions.DimensionRestriction;
import jeresources.api.restrictions.Restriction;
import jeresources.entry.WorldGenEntry;
import jeresources.registry.WorldGenRegistry;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class WorldGenAdapter {
    /**
     * Expects a JSON array of objects with block, distrib and dim strings and an optional
     * silktouch flag. A missing required key makes get return null, so the call on it throws. The
     * reader is closed even when parsing fails.
     */
    public static void readDIYData(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            for (JsonElement element : new JsonParser().parse(reader).getAsJsonArray()) {
                JsonObject sample = element.getAsJsonObject();
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(sample.get("block").getAsString()));
                // A sample whose block the registry doesn't give is skipped rather than failing
                // the whole file.
                if (block == null) continue;
                // No drops are passed, and silktouch counts as false when absent.
                // HeightCurves.parse keeps heights below 0.
                WorldGenRegistry.getInstance().registerEntry(new WorldGenEntry(new ItemStack(block),
                        HeightCurves.parse(sample.get("distrib").getAsString()),
                        new Restriction(new DimensionRestriction(sample.get("dim").getAsString())),
                        sample.has("silktouch") && sample.get("silktouch").getAsBoolean()));
            }
        }
    }
}
