// Stand-in for JustEnoughResources' WorldGenAdapter: reads the world-gen JSON that players supply.
package jeresources.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

import jeresources.api.distributions.DistributionCustom;
import jeresources.api.distributions.DistributionHelpers;
import jeresources.api.restrictions.DimensionRestriction;
import jeresources.api.restrictions.Restriction;
import jeresources.entry.WorldGenEntry;
import jeresources.registry.WorldGenRegistry;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class WorldGenAdapter {
    /** Registers each sample of the file (block, dim, distrib as "y,chance;" points, silktouch) whose block exists. */
    public static void readDIYData(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            for (JsonElement element : new JsonParser().parse(reader).getAsJsonArray()) {
                JsonObject sample = element.getAsJsonObject();
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(sample.get("block").getAsString()));
                if (block == null) continue;
                WorldGenRegistry.getInstance().registerEntry(new WorldGenEntry(new ItemStack(block),
                        new DistributionCustom(DistributionHelpers.getHeightDistributionFromPoints(sample.get("distrib").getAsString())),
                        new Restriction(new DimensionRestriction(sample.get("dim").getAsString())),
                        sample.has("silktouch") && sample.get("silktouch").getAsBoolean()));
            }
        }
    }
}
