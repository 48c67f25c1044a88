package com.bean.beanutils;

/**
 * Pops model-view matrix stack entries a renderer left unclosed, so a leaked {@code pushMatrix} cannot
 * accumulate frame after frame until the bounded stack overflows.
 *
 * <p>The stack is treated as a single base matrix followed by <em>leaked</em> entries: everything above the
 * base is popped, the base itself is never popped. GL is reached only through the {@link Access} indirection.
 */
public final class ModelViewStackRecovery {

    /** {@code GL_MODELVIEW}. */
    public static final int MODELVIEW = 5888;

    private ModelViewStackRecovery() {}

    /**
     * Restores the stack to its base entry: pops every entry above it, loads the matrix that was on top
     * before popping into the base, then restores the incoming matrix mode.
     *
     * <p>A stack of depth 1 or less is left untouched.
     *
     * @return the number of entries popped
     */
    public static int recover(Access gl) {
        int depth = gl.depth();
        // Depth 1 is the base alone, so nothing leaked and the matrix mode is not touched.
        if (depth <= 1) {
            return 0;
        }
        int previousMode = gl.mode();
        // Captured before popping so the base ends up holding the leaked top transform.
        gl.captureTop();
        try {
            // Pops act on the current mode, so switch to model-view first.
            gl.mode(MODELVIEW);
            // Drop every entry above the base matrix.
            for (int i = depth; i > 1; i--) {
                // Depth 5 pops four times, leaving depth 1.
                gl.pop();
            }
            gl.restoreTop();
        } finally {
            // Restores the caller's mode even if a pop or restore throws.
            gl.mode(previousMode);
        }
        return depth - 1;
    }

    /** Minimal matrix stack access. */
    public interface Access {

        /** {@code GL_MODELVIEW_STACK_DEPTH}. */
        int depth();

        /** {@code GL_MATRIX_MODE}. */
        int mode();

        /** Switches the active matrix mode. */
        void mode(int mode);

        /** Snapshots the top model-view matrix. */
        void captureTop();

        /** Pops one entry of the current mode. */
        void pop();

        /** Replaces the current top matrix with the snapshot. */
        void restoreTop();
    }
}
