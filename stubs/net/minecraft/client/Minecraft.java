// Stand-in for Minecraft 1.12.2's Minecraft client: the running instance, its player controller and its game loop.
package net.minecraft.client;

import net.minecraft.client.multiplayer.PlayerControllerMP;

public class Minecraft {
    private static Minecraft instance;
    public PlayerControllerMP field_71442_b;

    public Minecraft() { instance = this; }

    public static Minecraft func_71410_x() { return instance; }

    /** One pass of the game loop (runGameLoop); the stand-in has no frame to draw. */
    public void func_71411_J() {}
}
