// Stand-in for Minecraft 1.12.2's Gui: the textured-rectangle draw, in OpenGL immediate mode over a 256 by 256 texture.
package net.minecraft.client.gui;

import org.lwjgl.opengl.GL11;

public class Gui {
    public void func_73729_b(int x, int y, int u, int v, int width, int height) {
        float scale = 1F / 256F;
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u * scale, (v + height) * scale);
        GL11.glVertex2f(x, y + height);
        GL11.glTexCoord2f((u + width) * scale, (v + height) * scale);
        GL11.glVertex2f(x + width, y + height);
        GL11.glTexCoord2f((u + width) * scale, v * scale);
        GL11.glVertex2f(x + width, y);
        GL11.glTexCoord2f(u * scale, v * scale);
        GL11.glVertex2f(x, y);
        GL11.glEnd();
    }
}
