// Stand-in for Minecraft 1.12.2's World: blocks, block entities and entities kept in maps, for the code that reads them.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.BiomeProvider;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldInfo;

public class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w;
    public final List<Entity> field_72996_f = new ArrayList<>();
    protected final WorldInfo field_72986_A;
    protected IChunkProvider field_73020_y;
    protected boolean field_72999_e;
    private final MapStorage perWorldStorage = new MapStorage();
    private final Map<BlockPos, IBlockState> blocks = new HashMap<>();
    private final Map<BlockPos, TileEntity> tiles = new HashMap<>();
    private final Set<Long> chunks = new HashSet<>();

    public World(WorldProvider provider, WorldInfo info, boolean remote) {
        this.field_73011_w = provider;
        this.field_72986_A = info;
        this.field_72995_K = remote;
    }

    public long func_72905_C() { return field_72986_A.func_76063_b(); }

    public WorldInfo func_72912_H() { return field_72986_A; }

    public MapStorage getPerWorldStorage() { return perWorldStorage; }

    public BiomeProvider func_72959_q() { return field_73011_w.field_76578_c; }

    public IChunkProvider func_72863_F() { return field_73020_y; }

    private static long chunk(int chunkX, int chunkZ) { return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL; }

    /** A chunk counts as generated and loaded once anything was placed in it. */
    public boolean func_190526_b(int chunkX, int chunkZ) { return chunks.contains(chunk(chunkX, chunkZ)); }

    public boolean func_175667_e(BlockPos pos) { return func_190526_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4); }

    public IBlockState func_180495_p(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.field_150350_a.func_176223_P()); }

    public boolean func_175623_d(BlockPos pos) { return func_180495_p(pos).func_177230_c() == Blocks.field_150350_a; }

    /**
     * Unlike the game, which refuses positions outside heights 0 to 255 and notifies neighbours as
     * the flags ask, this stores any position, ignores flags and always returns true; a block
     * entity at the position stays.
     */
    public boolean func_175656_a(BlockPos pos, IBlockState state) {
        chunks.add(chunk(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4));
        blocks.put(pos, state);
        return true;
    }

    public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) { return func_175656_a(pos, state); }

    public boolean func_175698_g(BlockPos pos) { return func_175656_a(pos, Blocks.field_150350_a.func_176223_P()); }

    public boolean func_189509_E(BlockPos pos) { return pos.func_177956_o() < 0 || pos.func_177956_o() >= 256; }

    public TileEntity func_175625_s(BlockPos pos) { return tiles.get(pos); }

    public void func_175690_a(BlockPos pos, TileEntity tile) {
        chunks.add(chunk(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4));
        tiles.put(pos, tile);
    }

    public boolean func_72838_d(Entity entity) { return field_72996_f.add(entity); }

    /**
     * Unlike the game, which detonates the explosion, this only builds it, so no block or entity
     * is harmed.
     */
    public Explosion func_72876_a(Entity source, double x, double y, double z, float strength, boolean damagesTerrain) {
        return new Explosion(this, source, x, y, z, strength, false, damagesTerrain);
    }
}
