/*
 * Uses armor charms to steer meteor spawns away from a player who wears the protection charm.
 * allowMeteorRoll stores the player's world, position and charm as a per-thread selection. queued
 * copies that selection into CharmQueueData under a block column, and beforeSpawn later applies an
 * origin to a ProtectedMeteor entity. Spawns inside a chunk load, tracked by a per-thread counter,
 * use the oldest queued origin for the entity's column. Other spawns read the live selection,
 * which the world-tick hooks clear at the start and end of each tick.
 */
package com.bean.beanutils.compat.meteorcharms;

import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class MeteorCharmHooks {
    public static final String SAFE = "hbm_hyxcate_protection";

    public enum Charm { NONE, PROTECTION, METEOR }

    /**
     * Per-thread selection from the last allowed roll; null when nothing is selected.
     */
    private static final ThreadLocal<Origin> SELECTED = new ThreadLocal<>();
    /**
     * Nesting depth of chunk loads on this thread. beforeSpawn uses the saved queue only while
     * this is above zero.
     */
    private static final ThreadLocal<Integer> CHUNK_LOAD = ThreadLocal.withInitial(() -> 0);
    private static Method gameStageCheck;

    private MeteorCharmHooks() {}

    public static Charm installedCharm(ItemStack chestplate) {
        if (chestplate.func_190926_b() || !chestplate.func_77942_o()) return Charm.NONE;
        NBTTagCompound mods = chestplate.func_77978_p().func_74775_l("ntm_armor_mods");
        NBTTagCompound slot = mods.func_74775_l("mod_slot_0");
        // Only the item in mod_slot_0 is checked, and a Count of zero or less counts as no charm.
        if (slot.func_74771_c("Count") <= 0) return Charm.NONE;
        String id = slot.func_74779_i("id");
        if (id.equals("hbm:meteor_charm")) return Charm.METEOR;
        if (id.equals("hbm:protection_charm")) return Charm.PROTECTION;
        return Charm.NONE;
    }

    public static boolean allowMeteorRoll(EntityPlayer player) {
        boolean allowed;
        try {
            // The reflected GameStages method is looked up once and cached. A missing class or
            // method, or a failed call, is rethrown as IllegalStateException.
            if (gameStageCheck == null) {
                gameStageCheck = Class.forName("de.ellpeck.nyx.compat.gamestages.GameStages")
                                      .getMethod("checkGameStageMeteorEvents", EntityPlayer.class);
            }
            allowed = (Boolean) gameStageCheck.invoke(null, player);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Hyxcate meteor GameStages API changed", e);
        }
        Charm charm = installedCharm(player.func_184582_a(EntityEquipmentSlot.CHEST));
        // A refused roll or a worn meteor charm also clears any earlier selection, so an old
        // origin cannot reach queued or beforeSpawn.
        if (!allowed || charm == Charm.METEOR) {
            SELECTED.remove();
            return false;
        }
        SELECTED.set(new Origin(
            player.field_70170_p, player.field_70165_t, player.field_70161_v, charm == Charm.PROTECTION
        ));
        return true;
    }

    public static void beginWorldTick() { SELECTED.remove(); }
    public static void endWorldTick() { SELECTED.remove(); }
    public static void beginChunkLoad() { CHUNK_LOAD.set(CHUNK_LOAD.get() + 1); }
    /**
     * Clamped at zero, so an unmatched end call cannot leave the counter negative.
     */
    public static void endChunkLoad() { CHUNK_LOAD.set(Math.max(0, CHUNK_LOAD.get() - 1)); }

    public static void queued(BlockPos pos) {
        Origin origin = SELECTED.get();
        if (origin != null && !origin.world.field_72995_K) {
            CharmQueueData.get(origin.world).add(pos, origin);
        }
    }

    public static void beforeSpawn(Entity entity) {
        if (entity.field_70170_p.field_72995_K || !(entity instanceof ProtectedMeteor)) return;
        // During chunk loading, take() removes the column's oldest entry even when that origin is
        // unprotected, so each spawn in that column uses up one entry. An origin from a different
        // world is ignored below.
        Origin origin = CHUNK_LOAD.get() > 0
            ? CharmQueueData.get(entity.field_70170_p).take(entity.field_70170_p, new BlockPos(entity))
            : SELECTED.get();
        if (origin != null && origin.world == entity.field_70170_p && origin.protectedMeteor) {
            ((ProtectedMeteor) entity).hbmCharms$deflect(origin.x, origin.z);
        }
    }

    public static boolean isProtected(Entity entity) {
        return !entity.field_70170_p.field_72995_K && entity.getEntityData().func_74767_n(SAFE);
    }

    /**
     * Returns a horizontal velocity pointing away from the center with the original speed; falls back to the
     * current heading, then to +X, when there is no usable offset.
     */
    public static float[] repel(
        double meteorX, double meteorZ, double centerX, double centerZ, float velocityX, float velocityZ
    ) {
        // Example: a meteor at (10, 0) with center (0, 0) and velocity (0, 3) gives offset 10 and
        // speed 3, so the result is (3, 0). A meteor exactly on the center with zero velocity gets
        // speed 1 and direction +X, giving (1, 0).
        double dx = meteorX - centerX;
        double dz = meteorZ - centerZ;
        double offset = Math.hypot(dx, dz);
        double speed = Math.hypot(velocityX, velocityZ);
        if (!Double.isFinite(speed) || speed < 0.001D) speed = 1D;
        if (!Double.isFinite(offset) || offset < 0.001D) {
            dx = velocityX; dz = velocityZ; offset = Math.hypot(dx, dz);
            if (!Double.isFinite(offset) || offset < 0.001D) { dx = 1D; dz = 0D; offset = 1D; }
        }
        return new float[] { (float) (dx / offset * speed), (float) (dz / offset * speed) };
    }

    static final class Origin {
        final World world;
        final double x;
        final double z;
        final boolean protectedMeteor;

        Origin(World world, double x, double z, boolean protectedMeteor) {
            this.world = world; this.x = x; this.z = z; this.protectedMeteor = protectedMeteor;
        }
    }
}
