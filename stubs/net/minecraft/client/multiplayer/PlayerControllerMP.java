// Stand-in for Minecraft 1.12.2's PlayerControllerMP: the button packet, delivered to the player's server side as an integrated server's connection would.
package net.minecraft.client.multiplayer;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;

public class PlayerControllerMP {
    private final EntityPlayer serverPlayer;

    public PlayerControllerMP(EntityPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    /** As the server does: the open container gets the button when the window ids match. */
    public void func_78756_a(int windowId, int button) {
        Container open = serverPlayer.field_71070_bA;
        if (open != null && open.field_75152_c == windowId) open.func_75140_a(serverPlayer, button);
    }
}
