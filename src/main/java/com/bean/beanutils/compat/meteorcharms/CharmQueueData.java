/*
 * Keeps a saved, per-world list of meteor origins waiting for a spawn, grouped by block column.
 * MeteorCharmHooks adds an entry when a position is queued, and it takes the oldest entry for a
 * column when a protected meteor spawns during chunk loading. Each entry is an array of x, z and a
 * 1/0 protection flag. The two NBT methods flatten the queues into one list and rebuild them in
 * the same order.
 */
package com.bean.beanutils.compat.meteorcharms;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldSavedData;

public final class CharmQueueData extends WorldSavedData {
    private static final String NAME = "hbm_hyxcate_meteor_charms";
    /**
     * Insertion-ordered map from packed column key to a FIFO queue. A key is removed once its
     * queue empties, so the map keeps no empty queues.
     */
    private final Map<Long, ArrayDeque<double[]>> pending = new LinkedHashMap<>();

    public CharmQueueData() { super(NAME); }
    public CharmQueueData(String name) { super(name); }

    public static CharmQueueData get(World world) {
        CharmQueueData data = (CharmQueueData) world.getPerWorldStorage()
            .func_75742_a(CharmQueueData.class, NAME);
        if (data == null) {
            data = new CharmQueueData();
            world.getPerWorldStorage().func_75745_a(NAME, data);
        }
        return data;
    }

    private static long key(BlockPos pos) {
        // Y is forced to 0 before packing, so positions at any height in the same x/z column share
        // one key.
        return new BlockPos(pos.func_177958_n(), 0, pos.func_177952_p()).func_177986_g();
    }

    void add(BlockPos pos, MeteorCharmHooks.Origin origin) {
        this.pending.computeIfAbsent(key(pos), k -> new ArrayDeque<>())
            .addLast(new double[] { origin.x, origin.z, origin.protectedMeteor ? 1D : 0D });
        this.func_76185_a();
    }

    MeteorCharmHooks.Origin take(World world, BlockPos pos) {
        ArrayDeque<double[]> queue = this.pending.get(key(pos));
        if (queue == null || queue.isEmpty()) return null;
        double[] value = queue.removeFirst();
        if (queue.isEmpty()) this.pending.remove(key(pos));
        this.func_76185_a();
        return new MeteorCharmHooks.Origin(world, value[0], value[1], value[2] != 0D);
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        this.pending.clear();
        // Entries carry the already packed column key, so they are regrouped without calling
        // key(). Entries of one key are appended in list order, which restores the FIFO order
        // written below.
        NBTTagList list = nbt.func_150295_c("pending", 10);
        for (int i = 0; i < list.func_74745_c(); ++i) {
            NBTTagCompound entry = list.func_150305_b(i);
            this.pending.computeIfAbsent(entry.func_74763_f("position"), k -> new ArrayDeque<>())
                .addLast(new double[] {
                    entry.func_74769_h("x"),
                    entry.func_74769_h("z"),
                    entry.func_74767_n("safe") ? 1D : 0D
                });
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        NBTTagList list = new NBTTagList();
        // Writes one entry per queued origin and repeats the column key each time. Walking the
        // LinkedHashMap and each queue head first keeps the order that the read method expects.
        this.pending.forEach((position, queue) -> {
            for (double[] value : queue) {
                NBTTagCompound entry = new NBTTagCompound();
                entry.func_74772_a("position", position);
                entry.func_74780_a("x", value[0]); entry.func_74780_a("z", value[1]);
                entry.func_74757_a("safe", value[2] != 0D); list.func_74742_a(entry);
            }
        });
        nbt.func_74782_a("pending", list);
        return nbt;
    }
}
