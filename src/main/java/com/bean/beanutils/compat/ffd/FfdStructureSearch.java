/*
 * Predicts where Farmer's Future Delight places a structure type near a point without generating
 * chunks. find chooses the grid spacing, separation, salt and block offset for the type and builds
 * FFD's generator by reflection. query binds that generator to the world, lays out one candidate
 * per grid cell in a square around the origin and sorts them nearest first. It keeps candidates
 * that saved structure data confirms or, for unrecorded ones, that the generator's spawn predicate
 * accepts, up to 200.
 */
package com.bean.beanutils.compat.ffd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.gen.MapGenBase;
import net.minecraft.world.gen.structure.MapGenStructure;
import net.minecraft.world.gen.structure.MapGenStructureData;

public final class FfdStructureSearch {
    public static final String PACKAGE = "xy177.farmersfuturedelight.common.worldgen.";

    private FfdStructureSearch() {
    }

    public static List<BlockPos> find(World world, BlockPos origin, int limit, String type) {
        // Null inputs, the client flag, a non-positive limit, any dimension other than 0 or a
        // false func_76089_r result all give an empty list.
        if (world == null || origin == null || world.field_72995_K || limit <= 0
                || world.field_73011_w.getDimension() != 0 || !world.func_72912_H().func_76089_r()) {
            return new ArrayList<>();
        }

        try {
            String generator;
            int spacing;
            int separation;
            int salt;
            // This is the block offset inside the chunk; it stays 8 unless a case sets it to 9.
            int offset = 8;
            switch (type) {
                case "shipwreck" -> {
                    if (!(boolean) Class.forName("xy177.farmersfuturedelight.common.FFDCompat")
                            .getMethod("shouldGenerateShipwreck").invoke(null)) {
                        return new ArrayList<>();
                    }
                    generator = "MapGenFFDShipwreck";
                    spacing = 24;
                    separation = 4;
                    salt = 165745295;
                    offset = 9;
                }
                case "ocean_ruin" -> {
                    generator = "MapGenFFDOceanRuin";
                    spacing = 20;
                    separation = 8;
                    salt = 14357621;
                    offset = 9;
                }
                case "buried_treasure" -> {
                    generator = "MapGenFFDBuriedTreasure";
                    // Spacing 1 makes every chunk a candidate, and candidate then ignores
                    // separation.
                    spacing = 1;
                    separation = 0;
                    salt = 10387320;
                    offset = 9;
                }
                case "pillager_outpost" -> {
                    Class<?> modern = Class.forName(PACKAGE + "FFDModernStructures");
                    // Outposts require FFD's supported check to pass for this world and a non-null
                    // pillagerType.
                    if (!(boolean) invoke(modern, "supported", new Class[]{World.class}, world)
                            || invoke(modern, "pillagerType", new Class[0]) == null) {
                        return new ArrayList<>();
                    }
                    generator = "MapGenFFDPillagerOutpost";
                    spacing = 32;
                    separation = 8;
                    salt = 165745296;
                }
                case "village" -> {
                    generator = "FFDModernVillageGenerator";
                    spacing = ((Number) invoke(Class.forName(PACKAGE + generator), "spacing", new Class[0]))
                            .intValue();
                    separation = 8;
                    salt = 10387312;
                }
                default -> {
                    return new ArrayList<>();
                }
            }

            // Each call builds a new generator through its public no-argument constructor.
            MapGenStructure probe = (MapGenStructure) Class.forName(PACKAGE + generator).getConstructor().newInstance();
            return query(world, origin, limit, probe, spacing, separation, salt, offset);
        } catch (ReflectiveOperationException error) {
            // Reflection failures become an unchecked exception that reaches the caller.
            throw new IllegalStateException("Unsupported FFD structure API for " + type, error);
        }
    }

    public static List<BlockPos> query(World world, BlockPos origin, int limit, MapGenStructure probe,
            int spacing, int separation, int salt, int offset) throws ReflectiveOperationException {
        Field context = field(MapGenBase.class, "world", "field_75039_c");
        // The probe is bound to this world before its predicate is ever invoked.
        context.set(probe, world);
        Method predicate = method(probe.getClass(), new String[]{"canSpawnStructureAtCoords", "func_75047_a"},
                int.class, int.class);

        // The radius counts grid cells. Spacing 1 scans 257 x 257 = 66049 chunks, while other
        // spacings scan 41 x 41 = 1681 cells, e.g. 480 chunks each way at spacing 24.
        int radius = spacing == 1 ? 128 : 20;
        // Converts block to chunk with >> 4, then chunk to cell with floorDiv so negatives round
        // down: block -1 is chunk -1 and cell -1 at spacing 24, where / would give 0.
        int rx = Math.floorDiv(origin.func_177958_n() >> 4, spacing);
        int rz = Math.floorDiv(origin.func_177952_p() >> 4, spacing);
        List<BlockPos> candidates = new ArrayList<>();
        for (int x = rx - radius; x <= rx + radius; x++) {
            for (int z = rz - radius; z <= rz + radius; z++) {
                candidates.add(candidate(world.func_72905_C(), spacing, separation, salt, offset, x, z));
            }
        }
        // Sorting nearest first lets the cap below keep the closest matches.
        candidates.sort(Comparator.comparingDouble(p -> distance(p, origin)));

        // Recorded starts come from per-world storage under the probe's func_143025_a name. With
        // no stored data, saved is empty and every candidate falls through to the predicate.
        MapGenStructureData data = (MapGenStructureData) world.getPerWorldStorage()
                .func_75742_a(MapGenStructureData.class, probe.func_143025_a());
        NBTTagCompound saved = data == null ? new NBTTagCompound() : data.func_143041_a();
        List<BlockPos> result = new ArrayList<>();
        for (BlockPos p : candidates) {
            // Stops at the limit clamped to 0 through 200, because query is public and does not
            // rely on find's check.
            if (result.size() >= Math.min(Math.max(limit, 0), 200)) {
                break;
            }
            // Offsets are below 16, so >> 4 gives back the candidate's chunk.
            int x = p.func_177958_n() >> 4;
            int z = p.func_177952_p() >> 4;
            String key = MapGenStructureData.func_143042_b(x, z);
            if (saved.func_150297_b(key, 10)) {
                NBTTagCompound start = saved.func_74775_l(key);
                // A recorded start counts only with at least one child and a Valid flag that is
                // absent or true; otherwise the candidate is dropped without consulting the
                // predicate.
                if (start.func_150295_c("Children", 10).func_74745_c() > 0
                        && (!start.func_74764_b("Valid") || start.func_74767_n("Valid"))) {
                    result.add(p);
                }
            } else if (!world.func_190526_b(x, z) && (boolean) predicate.invoke(probe, x, z)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Places each cell's candidate within its first spacing minus separation chunks. At spacing
     * 24, separation 4 and offset 9, cell x 2 with a roll of 5 gives chunk 53 and block x 857.
     * separation must stay below spacing, or nextInt throws.
     */
    public static BlockPos candidate(long seed, int spacing, int separation, int salt, int offset, int x, int z) {
        if (spacing == 1) {
            return new BlockPos(x * 16 + offset, 0, z * 16 + offset);
        }
        // The cell coordinates, the world seed and the salt seed the Random, so a cell yields the
        // same position every time for a given world.
        Random random = new Random(x * 341873128712L + z * 132897987541L + seed + salt);
        return new BlockPos((x * spacing + random.nextInt(spacing - separation)) * 16 + offset, 0,
                (z * spacing + random.nextInt(spacing - separation)) * 16 + offset);
    }

    /**
     * Squared distance on x and z only; leaving out the root still keeps the ordering.
     */
    public static double distance(BlockPos a, BlockPos b) {
        double x = (double) a.func_177958_n() - b.func_177958_n();
        double z = (double) a.func_177952_p() - b.func_177952_p();
        return x * x + z * z;
    }

    private static Object invoke(Class<?> owner, String name, Class<?>[] types, Object... args)
            throws ReflectiveOperationException {
        // The receiver is null, so only static methods can be called this way.
        return method(owner, new String[]{name}, types).invoke(null, args);
    }

    /**
     * Walks from owner up through its superclasses, tries every name at each level, and returns
     * the first declared match after making it accessible.
     */
    private static Method method(Class<?> owner, String[] names, Class<?>... types)
            throws NoSuchMethodException {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (String name : names) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + Arrays.toString(names));
    }

    /**
     * Only fields declared directly on owner are searched, not inherited ones.
     */
    private static Field field(Class<?> owner, String... names) throws NoSuchFieldException {
        for (String name : names) {
            try {
                Field f = owner.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(owner.getName() + "." + Arrays.toString(names));
    }
}
