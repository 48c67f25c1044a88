package com.bean.beanutils.compat.diagnostics;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.config.Configuration;

/** Logs each use of the snow item when switched on by config; otherwise it does nothing. */
public final class SnowItemTrace {
    public static volatile boolean enabled = false;
    /** The held stack as the running use began; the use may shrink the stack itself. */
    private static final ThreadLocal<ItemStack> HELD = new ThreadLocal<>();

    private SnowItemTrace() {}

    public static void configure(Configuration config) {
        enabled = config.getBoolean(
                "traceSnowItems", "diagnostics", false,
                "Log who uses the snow item, with which stack, where and with what result. For tracking down unexpected snow placement; leave off in normal play.");
    }

    /** Runs at the start of ItemSnow.onItemUse. */
    public static void began(EntityPlayer player, EnumHand hand) {
        if (enabled) HELD.set(player.func_184586_b(hand).func_77946_l());
    }

    /** Runs at each return of ItemSnow.onItemUse and hands the result back unchanged. */
    public static EnumActionResult used(EnumActionResult result, EntityPlayer player, World world, BlockPos pos,
            EnumHand hand, EnumFacing facing) {
        if (enabled) {
            System.out.println("[BeanUtils] Snow item " + result + ": " + player + " used "
                    + HELD.get() + " at " + pos + " facing " + facing + " in dimension "
                    + world.field_73011_w.getDimension() + (world.field_72995_K ? " (client)" : " (server)"));
            HELD.remove();
        }
        return result;
    }
}
