// Stand-in for Minecraft 1.12.2's GlStateManager: the matrix calls, passed straight to OpenGL.
package net.minecraft.client.renderer;

import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL11;

public class GlStateManager {
    public static void func_179128_n(int mode) { GL11.glMatrixMode(mode); }

    public static void func_179111_a(int name, FloatBuffer target) { GL11.glGetFloat(name, target); }

    public static void func_179121_F() { GL11.glPopMatrix(); }

    public static void func_179096_D() { GL11.glLoadIdentity(); }

    public static void func_179110_a(FloatBuffer matrix) { GL11.glMultMatrix(matrix); }
}
