package com.bean.beanutils.compat.dank;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;

/** Sends a Dank control change made on the client to the server's copy of the same container. */
public final class DankControls {
    private DankControls() {}

    /**
     * Runs at the start of the container's button handler. On the client it sends the same button
     * through the vanilla container-button packet, whose server handler calls the handler again on
     * the server's container. On the server it does nothing, so nothing is sent twice.
     */
    public static void sync(Container container, EntityPlayer player, int control) {
        if (player.field_70170_p.field_72995_K) {
            Minecraft.func_71410_x().field_71442_b.func_78756_a(container.field_75152_c, control);
        }
    }
}
