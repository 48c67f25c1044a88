/*
 * Checks the JER height patch by running scenarios in a LaunchClassLoader that passes classes
 * through ResourcePathTransformer, so JER's profiling and registry classes are used in their
 * transformed form. Each scenario is a public Callable, loaded by name in that loader, that
 * returns a string compared with the expected one. A further test feeds the transformer a
 * WorldGenEntry whose getChances was altered and expects the class to be refused.
 */
package com.bean.beanutils.compat.jer;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import dev.pridavex.memory.ResourcePathTransformer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import jeresources.api.distributions.DistributionCustom;
import jeresources.api.restrictions.DimensionRestriction;
import jeresources.api.restrictions.Restriction;
import jeresources.compatibility.Compatibility;
import jeresources.entry.WorldGenEntry;
import jeresources.profiling.ChunkProfiler;
import jeresources.profiling.ProfiledDimensionData;
import jeresources.profiling.ProfilingTimer;
import jeresources.registry.WorldGenRegistry;

import net.minecraft.block.Block;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;

class JerHeightTest {
    /** Runs a scenario in the start's class loader, which passes each class through ResourcePathTransformer. */
    private static Object run(Class<?> scenario) throws Exception {
        LaunchClassLoader loader = new LaunchClassLoader(new URL[0]);
        // The transformer's own package is loaded without transformation, so it is not passed
        // through itself.
        loader.addTransformerExclusion("dev.pridavex.memory");
        loader.registerTransformer(ResourcePathTransformer.class.getName());
        // Loading by name inside the new loader, rather than using scenario directly, sends the
        // scenario and every class it reaches through the transformer; this needs a public
        // no-argument constructor.
        return ((Callable<?>) loader.loadClass(scenario.getName()).getConstructor().newInstance()).call();
    }

    @Test
    void profilingAChunkCountsBlocksBelowZero() throws Exception {
        // 320 layers for -64 to 256, and one stone each at index 4 and index 164, the layers for y
        // -60 and y 100.
        assertEquals("320 1 1", run(Profile.class));
    }

    @Test
    void initAppliesTheSamplesWhichAddAndExtendGraphs() throws Exception {
        // Init registers two graphs; the list then shows the test's iron entry from y 5, and the
        // samples adding iron and diamond entries from -63.
        assertEquals("2: quartz_ore -1 11; end_stone 1 1; iron_ore 0 5; iron_ore 0 -63; diamond_ore 0 -63; ", run(Overlay.class));
    }

    @Test
    void aChangedMethodIsRefused() throws Exception {
        String name = WorldGenEntry.class.getName();
        ClassNode node = new ClassNode();
        new ClassReader(name).accept(node, 0);
        // A single NOP at the start of getChances is enough for the transformer to refuse the
        // class; the message ends with the internal class name and the method's name and
        // descriptor.
        node.methods.stream().filter(m -> m.name.equals("getChances")).findFirst().get().instructions.insert(new InsnNode(Opcodes.NOP));
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        assertTrue(assertThrows(IllegalStateException.class, () -> new ResourcePathTransformer().transform(name, name, writer.toByteArray()))
                .getMessage().endsWith("jeresources/entry/WorldGenEntry: modified getChances()Ljava/util/Map;"));
    }

    public static final class Profile implements Callable<Object> {
        public Object call() throws Exception {
            World world = new World(new WorldProvider(0, DimensionType.OVERWORLD), new WorldInfo(0, false), false);
            Block stone = new Block().setRegistryName("minecraft:stone");
            // Two stones in chunk 0, 0, one below height 0 and one above it.
            world.func_175656_a(new BlockPos(3, -60, 5), stone.func_176223_P());
            world.func_175656_a(new BlockPos(3, 100, 5), stone.func_176223_P());
            // The bounds -64 to 256 are given directly rather than read from the world.
            ProfiledDimensionData data = ProfiledDimensionData.class.getConstructor(HeightBounds.class).newInstance(new HeightBounds(-64, 256));
            new ChunkProfiler(world, data, new ProfilingTimer()).profileChunk(0, 0);
            int[] layers = data.counts.get("minecraft:stone");
            return layers.length + " " + layers[4] + " " + layers[164];
        }
    }

    public static final class Overlay implements Callable<Object> {
        public Object call() throws Exception {
            for (String name : "quartz_ore end_stone iron_ore diamond_ore".split(" ")) {
                Block block = new Block().setRegistryName("minecraft:" + name);
                ForgeRegistries.BLOCKS.register(block);
                new ItemBlock(block).setRegistryName("minecraft:" + name);
            }
            WorldGenRegistry registry = WorldGenRegistry.getInstance();
            Compatibility.init();
            // The entry count is taken right after Compatibility.init, before the test's own iron
            // entry is added.
            StringBuilder graphs = new StringBuilder(registry.getWorldGen().size() + ": ");
            float[] iron = new float[256];
            // Iron chance 0.01 at indices 5 to 63; the lowest nonzero index, 5, appears as this
            // entry's minY in the expected output.
            Arrays.fill(iron, 5, 64, 0.01F);
            registry.registerEntry(new WorldGenEntry(new ItemStack(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:iron_ore"))),
                    new DistributionCustom(iron), new Restriction(new DimensionRestriction("overworld")), false));
            try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("assets/beanutils/jer/ore-samples.json"))) {
                // Applies the bundled ore samples with true as the option passed; the loop below
                // then lists each entry's block path, normalized dimension and minY.
                JerGraphOverlay.apply(JsonParser.parseReader(reader).getAsJsonArray(), true);
            }
            for (WorldGenEntry entry : registry.getWorldGen()) {
                graphs.append(entry.getBlock().func_77973_b().getRegistryName().func_110623_a()).append(' ')
                        .append(JerGraphOverlay.normalizeDimension(entry.getDimension())).append(' ').append(entry.getMinY()).append("; ");
            }
            return graphs.toString();
        }
    }
}
