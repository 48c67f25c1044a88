/*
 * Finds village positions near an origin by rebuilding the overworld village placement grid. One
 * candidate point is laid out per spacing cell in a square of cells around the origin, and the
 * candidates are sorted nearest first. Each is then confirmed either from saved structure data or
 * by building a structure start and asking whether it is valid. Spacing and size are read by
 * reflection from the village generator found inside the server chunk generator, and an FFD
 * generator is handed to FfdStructureSearch instead. The norse path uses NorseVillageCompat biomes
 * and a start class constructed by reflection.
 */
package com.bean.beanutils.compat.villages;

import com.bean.beanutils.compat.ffd.FfdStructureSearch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.gen.ChunkGeneratorSettings;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraft.world.gen.IChunkGenerator;
import net.minecraft.world.gen.MapGenBase;
import net.minecraft.world.gen.structure.MapGenStructureData;
import net.minecraft.world.gen.structure.MapGenVillage;
import net.minecraft.world.gen.structure.StructureStart;

public final class VillageSearch {

    /**
     * Vanilla search with the default radius of 20 cells, 41 by 41 candidates.
     */
    public static List<BlockPos> vanilla(World world, BlockPos origin, long seed, int limit) {
        return find(world, origin, seed, limit, false);
    }

    public static List<BlockPos> find(World world, BlockPos origin, long seed, int limit, boolean norse) {
        return find(world, origin, seed, limit, norse, 20);
    }

    /**
     * Searches 100 cells out (201 by 201 candidates) with the world seed and keeps only the
     * nearest hit; candidates sit at y 0, so the returned position is at y 64, or null when
     * nothing qualifies.
     */
    public static BlockPos locateNorse(World world, BlockPos origin) {
        List<BlockPos> result = find(world, origin, world.func_72905_C(), 1, true, 100);
        return result.isEmpty() ? null : result.get(0).func_177981_b(64);
    }

    static List<BlockPos> find(
        World world,
        BlockPos origin,
        long seed,
        int limit,
        boolean norse,
        int radius
    ) {
        // Yields no results on a missing world, on the client side, for a non-positive limit,
        // outside the overworld, when world info turns structures off, or for a norse search while
        // its compat is disabled.
        if (world == null || world.field_72995_K || limit <= 0 || world.field_73011_w.func_186058_p() != DimensionType.OVERWORLD || !world.func_72912_H().func_76089_r() || norse && !NorseVillageCompat.enabled()) {
            return Collections.emptyList();
        }
        // These defaults only survive on the norse path, since the vanilla path overwrites both
        // from the generator; a norse start is therefore built with size 0.
        int distance = 40;
        int size = 0;
        if (!norse) {
            MapGenVillage generator = actualVillageGenerator(world);
            if (generator == null) {
                return Collections.emptyList();
            }
            if (generator.getClass()
                         .getName()
                         .equals("xy177.farmersfuturedelight.common.worldgen.FFDModernVillageGenerator")) {
                // A generator settings object with its village flag off means no villages
                // generate, so nothing is searched.
                Object settings = fieldByName(chunkGenerator(world), "settings", "field_186000_s");
                if (settings instanceof ChunkGeneratorSettings
                    && !((ChunkGeneratorSettings) settings).field_177831_v) {
                    return Collections.emptyList();
                }
                return FfdStructureSearch.find(world, origin, limit, "village");
            }
            distance = ((Number) fieldByName(generator, "distance", "field_82665_g")).intValue();
            size = ((Number) fieldByName(generator, "size", "field_75054_f")).intValue();
            Object settings = fieldByName(chunkGenerator(world), "settings", "field_186000_s");
            if (settings instanceof ChunkGeneratorSettings
                && !((ChunkGeneratorSettings) settings).field_177831_v) {
                return Collections.emptyList();
            }
        }
        // candidate calls nextInt(distance - 8), which needs a positive bound; with distance 32
        // the offset inside a cell is 0 to 23 chunks.
        if (distance <= 8) {
            return Collections.emptyList();
        }
        List<Biome> validBiomes =
            norse ? NorseVillageCompat.biomes() : MapGenVillage.field_75055_e;
        // Saved starts are keyed by chunk as "[x,z]"; when none are stored, the empty compound
        // sends every candidate on to the biome and layout checks.
        MapGenStructureData saved =
            (MapGenStructureData) world.getPerWorldStorage()
                .func_75742_a(
                    MapGenStructureData.class, norse ? "NorseVillage" : "Village"
                );
        NBTTagCompound data = saved == null ? new NBTTagCompound() : saved.func_143041_a();
        List<BlockPos> found = new ArrayList<BlockPos>();
        int originChunkX = origin.func_177958_n() >> 4;
        int originChunkZ = origin.func_177952_p() >> 4;
        // floorDiv keeps negative chunks in the correct cell: chunk -1 with distance 32 gives cell
        // -1, where plain division would give 0.
        int centerX = Math.floorDiv(originChunkX, distance);
        int centerZ = Math.floorDiv(originChunkZ, distance);
        List<BlockPos> candidates = new ArrayList<BlockPos>();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                candidates.add(candidate(seed, distance, centerX + x, centerZ + z));
            }
        }
        // Nearest candidates first, so the result limit keeps the closest matches.
        candidates.sort(Comparator.comparingDouble(position -> horizontalDistance(position, origin)));
        // Even a very large limit stops after 200 confirmed positions.
        int secondaryLimit = Math.min(limit, 200);
        for (BlockPos position : candidates) {
            if (found.size() >= secondaryLimit) {
                break;
            }
            int chunkX = position.func_177958_n() >> 4;
            int chunkZ = position.func_177952_p() >> 4;
            String key = "[" + chunkX + "," + chunkZ + "]";
            // A saved start decides the candidate outright: it counts only when marked Valid with
            // more than two children, and no layout is rebuilt either way.
            if (data.func_150297_b(key, 10)) {
                NBTTagCompound start = data.func_74775_l(key);
                if (start.func_74767_n("Valid")
                    && start.func_150295_c("Children", 10).func_74745_c() > 2) {
                    found.add(position);
                }
                continue;
            }
            // Chunks for which func_190526_b is true, or points outside the allowed biomes
            // (checked with radius 0), are skipped without building a start.
            if (world.func_190526_b(chunkX, chunkZ)
                || !world.func_72959_q()
                    .func_76940_a(
                        position.func_177958_n(),
                        position.func_177952_p(),
                        0,
                        validBiomes
                    )) {
                continue;
            }
            // Build the actual structure start with a Random seeded like structure
            // generation, and let it decide whether the layout is valid.
            Random random = layoutRandom(seed, chunkX, chunkZ);
            StructureStart start;
            if (norse) {
                try {
                    start = (StructureStart) Class.forName(
                            "lucraft.mods.heroesexpansion.worldgen.norsevillage.MapGenNorseVillage$Start"
                        )
                        .getConstructor(
                            World.class,
                            Random.class,
                            int.class,
                            int.class,
                            int.class
                        )
                        .newInstance(world, random, chunkX, chunkZ, size);
                } catch (ReflectiveOperationException error) {
                    // A missing or changed norse start class aborts the whole search instead of
                    // skipping one candidate.
                    throw new IllegalStateException("Cannot validate Norse village layout", error);
                }
            } else {
                start = new MapGenVillage.Start(world, random, chunkX, chunkZ, size);
            }
            // The start's own func_75069_d verdict decides whether the position counts.
            if (start.func_75069_d()) {
                found.add(position);
            }
        }
        return found;
    }

    /**
     * Seeds a Random from the cell coordinates and world seed, so each cell always yields the same
     * point. The chunk offset is drawn in the range 0 to distance - 9 per axis, then turned into
     * the block at the chunk centre with y 0. Example: cell 1, distance 32, offset 5 gives chunk
     * 37 and block 37 * 16 + 8 = 600.
     */
    static BlockPos candidate(long seed, int distance, int cellX, int cellZ) {
        Random random =
            new Random(
                (cellX * 341873128712L) + (cellZ * 132897987541L) + seed + 10387312L
            );
        return new BlockPos(
            (cellX * distance + random.nextInt(distance - 8)) * 16 + 8, 0,
            (cellZ * distance + random.nextInt(distance - 8)) * 16 + 8
        );
    }

    /**
     * Seeds through MapGenBase.func_191068_a for the chunk, then draws and discards one int, so
     * the start sees the sequence from its second value on.
     */
    static Random layoutRandom(long seed, int chunkX, int chunkZ) {
        Random random = new Random();
        MapGenBase.func_191068_a(seed, random, chunkX, chunkZ);
        random.nextInt();
        return random;
    }

    /**
     * Returns the squared distance on x and z only, which orders candidates the same as the true
     * distance without a square root.
     */
    static double horizontalDistance(BlockPos one, BlockPos two) {
        double x = (double) one.func_177958_n() - two.func_177958_n();
        double z = (double) one.func_177952_p() - two.func_177952_p();
        return x * x + z * z;
    }

    /**
     * Null unless the world's chunk provider is a ChunkProviderServer.
     */
    static IChunkGenerator chunkGenerator(World world) {
        return world.func_72863_F() instanceof ChunkProviderServer
            ? ((ChunkProviderServer) world.func_72863_F()).field_186029_c : null;
    }

    /**
     * Walks the generator class and its superclasses, returning the first field typed as
     * MapGenVillage, or the first MapGenVillage value held in any Map field. A MapGenVillage field
     * that holds null returns null at once, without looking at later fields.
     */
    static MapGenVillage actualVillageGenerator(World world) {
        Object generator = chunkGenerator(world);
        if (generator == null) {
            return null;
        }
        for (Class<?> type = generator.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    if (MapGenVillage.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        return (MapGenVillage) field.get(generator);
                    }
                    if (Map.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        Object value = field.get(generator);
                        if (value instanceof Map) {
                            for (Object candidate : ((Map<?, ?>) value).values()) {
                                if (candidate instanceof MapGenVillage) {
                                    return (MapGenVillage) candidate;
                                }
                            }
                        }
                    }
                } catch (IllegalAccessException error) {
                    throw new IllegalStateException(error);
                }
            }
        }
        return null;
    }

    /**
     * Tries each name in order on the target's class, then on each superclass, so a subclass field
     * wins over an inherited one with the same name. Null comes back for a null target, when no
     * name matches, or when the matched field holds null.
     */
    static Object fieldByName(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (String name : names) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (NoSuchFieldException ignored) {
                } catch (IllegalAccessException error) {
                    throw new IllegalStateException(error);
                }
            }
        }
        return null;
    }
}
