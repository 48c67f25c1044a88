package com.bean.beanutils;

import java.nio.FloatBuffer;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * {@link ModelViewStackRecovery} bound to the client's real OpenGL model-view stack: it
 * reads {@code GL11.GL_MODELVIEW_STACK_DEPTH}, captures the top matrix into a buffer,
 * pops through {@link GlStateManager} and writes the captured matrix back into the base.
 */
@SideOnly(Side.CLIENT)
public final class ClientMatrixStackRecovery {

    private static final Logger LOG = LogManager.getLogger("BeanUtils/MatrixRecovery");

    private static final ModelViewStackRecovery.Access GL = new GlAccess();

    /**
     * Counts only calls that actually removed entries; it drives the log back-off below.
     */
    private static long recoveries;

    private ClientMatrixStackRecovery() {}

    public static int recoverNow() {
        int removed = ModelViewStackRecovery.recover(GL);
        if (removed != 0) {
            // Log only the first few, then back off — a stack that stays unbalanced should
            // not spam the log at frame rate.
            long count = ++recoveries;
            // Logs recoveries 1 to 4, then only powers of two: 8, 16, 32 and so on.
            if (count <= 4 || (count & (count - 1)) == 0) {
                LOG.warn("Recovered {} unclosed OpenGL model-view matrices at the frame boundary (recovery {}). "
                        + "A renderer left its matrix stack unbalanced.", removed, count);
            }
        }
        return removed;
    }

    /** Adapter onto the real GL calls. */
    private static final class GlAccess implements ModelViewStackRecovery.Access {

        /** Reused across recoveries to avoid allocating a new buffer each time. */
        private FloatBuffer top;

        @Override
        public int depth() {
            // Reads the model-view depth whatever the current matrix mode, so recover can query it
            // before switching modes.
            return GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH);
        }

        @Override
        public int mode() {
            return GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        }

        /** {@code GlStateManager.func_179128_n} = {@code glMatrixMode}. */
        @Override
        public void mode(int mode) {
            GlStateManager.func_179128_n(mode);
        }

        @Override
        public void captureTop() {
            if (top == null) {
                top = BufferUtils.createFloatBuffer(16);
            }
            // Resets the position so the 16 floats are written from index 0 on every capture.
            top.clear();
            // Queries the model-view matrix by name, so the snapshot is right even before the mode
            // is switched.
            GlStateManager.func_179111_a(GL11.GL_MODELVIEW_MATRIX, top);
        }

        /** {@code GlStateManager.func_179121_F} = {@code popMatrix}. */
        @Override
        public void pop() {
            GlStateManager.func_179121_F();
        }

        /**
         * Must follow captureTop, since top stays null until the first capture.
         */
        @Override
        public void restoreTop() {
            // Reset the current matrix, then apply the captured one, so it ends up holding
            // exactly the snapshot taken before popping.
            top.rewind();
            GlStateManager.func_179096_D();
            GlStateManager.func_179110_a(top);
        }
    }
}
