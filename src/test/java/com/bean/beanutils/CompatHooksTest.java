/*
 * Exercises the compat hooks against in-memory worlds built by world(): scythe crop harvesting,
 * the flux lava recipe, meteor charms and claim protection, the FFD structure scanner and
 * liquid-tick guard, the vanilla village search, JER height curves, and recovery of a leaked
 * matrix stack. Several tests share static state, among it FluxConfig.enableOldRecipe,
 * WorldgenPerformanceConfig, ClaimedChunks.instance and the beanutils.loadedMods system property.
 * They set that state around the call that reads it and reset it afterwards.
 */
package com.bean.beanutils;

import static org.junit.jupiter.api.Assertions.*;

import com.bean.beanutils.compat.cyclicagricraft.ScytheCropHarvest;
import com.bean.beanutils.compat.ffd.*;
import com.bean.beanutils.compat.flux.FluxLavaRecipe;
import com.bean.beanutils.compat.jer.*;
import com.bean.beanutils.compat.meteorcharms.*;
import com.bean.beanutils.compat.villages.VillageSearch;
import com.bean.beanutils.config.WorldgenPerformanceConfig;
import com.feed_the_beast.ftblib.lib.math.ChunkDimPos;
import com.feed_the_beast.ftbutilities.data.*;
import com.google.gson.JsonParser;
import com.infinityraider.agricraft.api.v1.crop.IAgriCrop;
import com.simplestructurescanner.structure.StructureProviderRegistry;

import java.io.File;
import java.util.*;
import java.util.function.Consumer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.*;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.*;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.*;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.*;
import net.minecraft.world.biome.*;
import net.minecraft.world.gen.*;
import net.minecraft.world.gen.structure.*;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.common.config.Configuration;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.common.core.EntityFireItem;

class CompatHooksTest {
    /**
     * Shared search centre, in chunk -7, 18, since -100 >> 4 floors to -7.
     */
    static final BlockPos ORIGIN = new BlockPos(-100, 64, 300);

    /** An overworld whose scheduled updates run at once. */
    static World world(IChunkGenerator generator) {
        // An instance initializer sets the World's fields before the test gets it; callers pass
        // null unless the test needs a chunk generator, as the village search does.
        return new World(new WorldProvider(0, DimensionType.OVERWORLD), new WorldInfo(42, true), false) {{
            field_72999_e = true;
            field_73020_y = new ChunkProviderServer(generator);
        }};
    }

    @Test
    void stackRecoveryPopsLeakedMatrices() {
        // The stack starts four deep with current mode 5889. The first recover must capture the
        // top, switch to 5888, pop down to depth 1, restore the top and switch back to 5889, and
        // it returns the three pops. The second call sees depth 1, pops nothing and records no
        // calls.
        StringBuilder calls = new StringBuilder();
        int[] depth = {4};
        ModelViewStackRecovery.Access gl = new ModelViewStackRecovery.Access() {
            public int depth() { return depth[0]; }
            public int mode() { return 5889; }
            public void mode(int mode) { calls.append(mode).append(' '); }
            public void captureTop() { calls.append("capture "); }
            public void pop() { depth[0]--; calls.append("pop "); }
            public void restoreTop() { calls.append("restore "); }
        };
        assertEquals(3, ModelViewStackRecovery.recover(gl));
        assertEquals(0, ModelViewStackRecovery.recover(gl));
        assertEquals("capture 5888 pop pop pop restore 5889 ", calls.toString());
    }

    /**
     * A crop that can always be harvested. After handing its drop over, it changes that stack with
     * func_190920_e(5), and the test's expected count of 1 checks that the harvest result does not
     * show that later change.
     */
    static final class Crop extends TileEntity implements IAgriCrop {
        public boolean isCrossCrop() { return false; }
        public boolean canBeHarvested() { return true; }
        public boolean onHarvest(Consumer<ItemStack> drops, EntityPlayer player) {
            ItemStack seeds = new ItemStack(Items.field_151137_ax);
            drops.accept(seeds);
            seeds.func_190920_e(5);
            return true;
        }
    }

    @Test
    void scytheHarvestsCropsThatThePlayerMayEdit() {
        World world = world(null);
        BlockPos crop = new BlockPos(1, 64, 1);
        world.func_175690_a(crop, new Crop());
        EntityPlayer player = new EntityPlayer(world);
        // With default capabilities the harvest yields one stack, whose func_190916_E count is 1.
        assertEquals(1, ScytheCropHarvest.harvest(world, crop, player, EnumHand.MAIN_HAND, false).get(0).func_190916_E());
        // Clearing field_75099_e in the player's capabilities must stop the harvest, leaving an
        // empty list.
        player.field_71075_bZ.field_75099_e = false;
        assertTrue(ScytheCropHarvest.harvest(world, crop, player, EnumHand.MAIN_HAND, false).isEmpty());
    }

    @Test
    void fluxRedstoneInLavaConverts() {
        World world = world(null);
        // The item entity sits at the centre of the block set to Blocks.field_150353_l; the
        // old-recipe flag is on only for the update call and is reset before the assertion.
        world.func_175656_a(new BlockPos(0, 64, 0), Blocks.field_150353_l.func_176223_P());
        EntityFireItem item = new EntityFireItem(world, 0.5, 64.5, 0.5, new ItemStack(Items.field_151137_ax));
        FluxConfig.enableOldRecipe = true;
        FluxLavaRecipe.update(item);
        FluxConfig.enableOldRecipe = false;
        assertTrue(item.changed);
    }

    /**
     * Sets field_70165_t to 40 and field_70161_v to 50, the same 40 and 50 as the queued
     * positions; its deflection hook records the x it was given, and NaN means the hook never ran.
     */
    static final class Meteor extends Entity implements ProtectedMeteor {
        double deflectedFromX = Double.NaN;

        Meteor(World world) {
            super(world);
            field_70165_t = 40;
            field_70161_v = 50;
        }

        public void hbmCharms$deflect(double x, double z) { deflectedFromX = x; }
    }

    @Test
    void charmsQueueOriginsThatDeflectMeteors() throws Exception {
        World world = world(null), reloaded = world(null);
        // Each player stands at x equal to its index. Only the first, wearing meteor_charm, may
        // not roll for meteors, and each player queues a position at height 90 plus its index.
        String[] charms = {"meteor_charm", "protection_charm", "", "protection_charm"};
        for (int x = 0; x < charms.length; x++) {
            ItemStack chestplate = new ItemStack(Items.field_151137_ax);
            chestplate.func_77982_d(JsonToNBT.func_180713_a("{ntm_armor_mods:{mod_slot_0:{Count:1b,id:\"hbm:" + charms[x] + "\"}}}"));
            EntityPlayer player = new EntityPlayer(world);
            player.func_184201_a(EntityEquipmentSlot.CHEST, chestplate);
            player.field_70165_t = x;
            assertEquals(x > 0, MeteorCharmHooks.allowMeteorRoll(player));
            MeteorCharmHooks.queued(new BlockPos(40, 90 + x, 50));
        }
        // Ends the tick, then copies the world's queue into the reloaded world through a fresh
        // NBTTagCompound, so the spawn checks below read only what survives that round trip.
        MeteorCharmHooks.endWorldTick();
        CharmQueueData.get(reloaded).func_76184_a(CharmQueueData.get(world).func_189551_b(new NBTTagCompound()));
        MeteorCharmHooks.beginChunkLoad();
        // In spawn order the four meteors are deflected from x 1, not at all, from x 3, and not at
        // all: that is, by the two protection_charm wearers and not by the empty slot at x 2.
        for (double origin : new double[] {1, Double.NaN, 3, Double.NaN}) {
            Meteor meteor = new Meteor(reloaded);
            MeteorCharmHooks.beforeSpawn(meteor);
            assertEquals(origin, meteor.deflectedFromX);
        }
        MeteorCharmHooks.endChunkLoad();
        // The expected values are (3, 4) scaled to length 2: each part divided by 5 and multiplied
        // by 2 gives 1.2 and 1.6.
        assertArrayEquals(new float[] {1.2F, 1.6F}, MeteorCharmHooks.repel(3, 4, 0, 0, 0, 2), 1e-6F);
    }

    @Test
    void claimsInReachStopMeteorImpacts() {
        World world = world(null);
        // A fresh claim registry holding chunk 2, 0 of dimension 0; the loaded-mods property names
        // nyx and ftbutilities only while configure reads it.
        ClaimedChunks.instance = new ClaimedChunks();
        ClaimedChunks.instance.addChunk(new ClaimedChunk(new ChunkDimPos(2, 0, 0)));
        System.setProperty("beanutils.loadedMods", "nyx,ftbutilities");
        MeteorClaimProtection.configure(new Configuration(new File("absent.cfg")));
        System.clearProperty("beanutils.loadedMods");
        // Size 2 reaches 26 blocks: chunk 2 from x 10, only chunk 1 from x 5.
        assertTrue(MeteorClaimProtection.blocksImpact(world, 10, 5, 2));
        assertFalse(MeteorClaimProtection.blocksImpact(world, 5, 5, 2));
        // x 40 lies in chunk 2, since 40 >> 4 is 2, so that block is protected.
        assertTrue(MeteorClaimProtection.protectsBlock(world, new BlockPos(40, 64, 3)));
        // Reset so that no other test sees the claim.
        ClaimedChunks.instance = null;
    }

    /**
     * The position the FFD search predicts for a shipwreck in the given 24-chunk region, with the
     * same 42 that world() passes to WorldInfo.
     */
    static BlockPos shipwreck(int regionX, int regionZ) {
        return FfdStructureSearch.candidate(42, 24, 4, 165745295, 9, regionX, regionZ);
    }

    /** Saves a one-piece start, with no Valid flag, for the position's chunk. */
    static void save(World world, String name, BlockPos position) throws Exception {
        MapGenStructureData data = new MapGenStructureData(name);
        // Keyed by chunk coordinates, position >> 4, so any block of the chunk names the same
        // start.
        data.func_143041_a().func_74782_a(MapGenStructureData.func_143042_b(position.func_177958_n() >> 4, position.func_177952_p() >> 4),
            JsonToNBT.func_180713_a("{Children:[{}]}"));
        world.getPerWorldStorage().func_75745_a(name, data);
    }

    @Test
    void ffdScannerFindsShipwrecks() throws Exception {
        // Registers with farmers_future_delight listed as loaded; the new provider is then read
        // back as the registry's last entry.
        System.setProperty("beanutils.loadedMods", "farmers_future_delight");
        FfdScannerProvider.register();
        System.clearProperty("beanutils.loadedMods");
        FfdScannerProvider provider = (FfdScannerProvider) StructureProviderRegistry.PROVIDERS.get(StructureProviderRegistry.PROVIDERS.size() - 1);
        provider.postInit();
        // The buried treasure preview must count exactly one block of Blocks.field_150486_ae.
        assertEquals(1, provider.structures.get(new ResourceLocation("farmers_future_delight:buried_treasure")).preview.blockCounts.get(Blocks.field_150486_ae));
        List<BlockPos> found = provider.findAllNearby(world(null), new ResourceLocation("farmers_future_delight:shipwreck"), ORIGIN, 500);
        // Within 500 blocks of ORIGIN the search finds 200 shipwrecks. Each lies in an even chunk
        // column and is the candidate of its own region, computed with floorDiv so that negative
        // chunks map to the right 24-chunk region.
        assertEquals(200, found.size());
        for (BlockPos position : found) {
            int chunkX = position.func_177958_n() >> 4, chunkZ = position.func_177952_p() >> 4;
            assertEquals(0, chunkX & 1);
            assertEquals(shipwreck(Math.floorDiv(chunkX, 24), Math.floorDiv(chunkZ, 24)), position);
        }
        // A saved start counts even where the generator says no.
        BlockPos rejected = shipwreck(0, 0);
        // Walks regions along z 0 from x 0 until the candidate falls in an odd chunk column, one
        // the search above never returns.
        for (int x = 1; (rejected.func_177958_n() >> 4 & 1) == 0; x++) rejected = shipwreck(x, 0);
        World world = world(null);
        save(world, "FFDShipwreck", rejected);
        assertTrue(FfdStructureSearch.find(world, ORIGIN, 200, "shipwreck").contains(rejected));
    }

    @Test
    void ffdLiquidTicksAreDeferred() {
        World world = world(null);
        // With deferral on, updates for Blocks.field_150355_j are not immediate while those for
        // Blocks.field_150486_ae are; turning the option off makes Blocks.field_150355_j
        // immediate, and the option is set back to true after.
        assertFalse(FFDImmediateLiquidTickGuard.shouldUpdateImmediately(world, Blocks.field_150355_j));
        assertTrue(FFDImmediateLiquidTickGuard.shouldUpdateImmediately(world, Blocks.field_150486_ae));
        WorldgenPerformanceConfig.deferFfdImmediateLiquidCascades = false;
        assertTrue(FFDImmediateLiquidTickGuard.shouldUpdateImmediately(world, Blocks.field_150355_j));
        WorldgenPerformanceConfig.deferFfdImmediateLiquidCascades = true;
    }

    /**
     * A chunk generator that carries a MapGenVillage, handed to world() for the village search.
     */
    static final class Generator implements IChunkGenerator {
        final MapGenVillage villages = new MapGenVillage();
    }

    @Test
    void villageSearchKeepsValidLayouts() throws Exception {
        // Adds the biome to MapGenVillage's static list field_75055_e and makes the world's
        // BiomeProvider return it, so every chunk offers that biome.
        Biome plains = new Biome();
        MapGenVillage.field_75055_e.add(plains);
        World world = world(new Generator());
        world.field_73011_w.field_76578_c = new BiomeProvider(plains);
        // The 7 given to the search is the same value the loop below seeds each chunk's Random
        // with through func_191068_a.
        List<BlockPos> found = VillageSearch.vanilla(world, ORIGIN, 7, 10);
        assertEquals(10, found.size());
        for (BlockPos position : found) {
            // Seeded for the chunk, one value drawn: a valid village gets three pieces.
            Random random = new Random();
            MapGenBase.func_191068_a(7, random, position.func_177958_n() >> 4, position.func_177952_p() >> 4);
            random.nextInt();
            assertEquals(2, random.nextInt(3));
        }
        // A saved start without the Valid flag takes the nearest village out of the results:
        // asking for nine returns the other nine in the same order, unlike the FFD search, where a
        // saved start is added.
        save(world, "Village", found.get(0));
        assertEquals(found.subList(1, 10), VillageSearch.vanilla(world, ORIGIN, 7, 9));
    }

    @Test
    void jerHeightCurvesAndSamples() {
        // A curve through -10,0, 0,1 and 10,0. Index 15 reads 0.5, halfway between the points at 0
        // and 10, and its peak at 0 is the best height.
        DistributionOffset curve = (DistributionOffset) HeightCurves.parse("-10,0;0,1;10,0;");
        float[] chances = curve.getDistribution();
        assertEquals(0.5F, chances[15]);
        assertEquals(0, curve.getBestHeight());
        // Index 1 is dropped because both its neighbours share its value; the first point, the one
        // before the rise and the last point stay.
        assertEquals("0,0.0;2,0.0;3,1.0;", WorldGenData.points(new Float[] {0F, 0F, 0F, 1F}, 0));
        // Parsing must throw for a point with no value and for one at height 600.
        for (String invalid : new String[] {"5", "600,1"}) {
            assertThrows(IllegalArgumentException.class, () -> HeightCurves.parse(invalid));
        }
        // Merging removes the entry for dimension 0, which is in the set, keeps -1, 10 and the
        // entry without a dimension, and appends the measured one; -1 stays although 1 is in the
        // set, so the sign counts.
        assertEquals("[{\"dim\":\"Dim -1: Nether\"},{\"dim\":\"Dim 10: X\"},{},{\"measured\":1}]", WorldGenData.merge(
            JsonParser.parseString("[{dim:'Dim 0: Overworld'},{dim:'Dim -1: Nether'},{dim:'Dim 10: X'},{}]").getAsJsonArray(),
            JsonParser.parseString("[{measured:1}]").getAsJsonArray(), Set.of(0, 1)).toString());
        // The world from world() reports a highest height of 256.
        assertEquals(256, HeightBounds.forWorld(world(null)).maxY);
    }
}
