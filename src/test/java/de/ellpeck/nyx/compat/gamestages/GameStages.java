// Test stand-in for Nyx's GameStages compat: meteors allowed.
package de.ellpeck.nyx.compat.gamestages;

import net.minecraft.entity.player.EntityPlayer;

public class GameStages {
    public static boolean checkGameStageMeteorEvents(EntityPlayer player) {
        return true;
    }
}
