package dev.pridavex.memory;

import static org.junit.jupiter.api.Assertions.*;

import com.feed_the_beast.ftblib.lib.math.ChunkDimPos;
import com.hbm.core.ObfSafeName;
import com.feed_the_beast.ftbutilities.data.*;
import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.*;
import net.minecraft.util.*;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.*;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;
import top.outlands.foundation.TransformerDelegate;

class HbmPatchersTest implements Opcodes {
    private static final String WORLD = "net/minecraft/world/World", POS = "net/minecraft/util/math/BlockPos",
            ENTITY = "net/minecraft/entity/Entity", AT = "(L" + POS + ";)Z";

    /**
     * Starts the body with ALOAD of the given slot and the listed zero-operand instructions;
     * callers add the rest and the return.
     */
    private static MethodNode method(ClassNode type, String name, String desc, int slot, int... ops) {
        MethodNode method = Patching.method(type, ACC_PUBLIC | ACC_STATIC, name, desc);
        method.visitVarInsn(ALOAD, slot);
        for (int op : ops) method.visitInsn(op);
        return method;
    }

    private static Object run(ClassNode type, String name, Object... args) throws Exception {
        var loaded = new Patching.Loader().with(type.name, Patching.transform(type.name, Patching.write(type))).load(type.name);
        // Calls the first public method with the name, always with a null receiver, so only static
        // methods fit.
        for (var m : loaded.getMethods()) if (m.getName().equals(name)) return m.invoke(null, args);
        return fail(name);
    }

    /**
     * impact calls func_70106_y and then func_70097_a on the same entity. alive[0] records whether
     * field_70128_L was still false when func_70097_a ran, so the test passes only if the damage
     * call comes before that field changes.
     */
    @Test
    void railwaySpikeDamagesBeforeSpecialImpact() throws Exception {
        ClassNode spike = Patching.type(HbmRailwaySpikePatcher.TARGET, "java/lang/Object");
        MethodNode impact = method(spike, "impact", "(L" + ENTITY + ";)V", 0);
        impact.visitMethodInsn(INVOKEVIRTUAL, ENTITY, "func_70106_y", "()V", false);
        impact.visitVarInsn(ALOAD, 0); impact.visitInsn(ACONST_NULL); impact.visitInsn(FCONST_2);
        impact.visitMethodInsn(INVOKEVIRTUAL, ENTITY, "func_70097_a", "(Lnet/minecraft/util/DamageSource;F)Z", false);
        impact.visitInsn(POP); impact.visitInsn(RETURN);
        boolean[] alive = {false};
        run(spike, "impact", new Entity(null) {
            @Override public boolean func_70097_a(DamageSource source, float damage) { return alive[0] = !field_70128_L; }
        });
        assertTrue(alive[0]);
    }

    /**
     * route loads the world (slot 2) and builds a BlockPos from slots 3 to 5. It returns null when
     * func_189509_E is true for that position and the position otherwise. With shiftY, slot 4 (y)
     * is raised by 1 first.
     */
    private static ClassNode route(String name, boolean shiftY) {
        ClassNode type = Patching.type(name, "java/lang/Object");
        MethodNode route = method(type, "route", HbmNegativeGuiPatcher.ROUTE, 2);
        if (shiftY) route.visitIincInsn(4, 1);
        route.visitTypeInsn(NEW, POS); route.visitInsn(DUP);
        for (int slot = 3; slot < 6; slot++) route.visitVarInsn(ILOAD, slot);
        route.visitMethodInsn(INVOKESPECIAL, POS, "<init>", "(III)V", false);
        // DUP_X1 puts a copy of the position under the world, so it is still on the stack as the
        // return value after the call.
        route.visitInsn(DUP_X1); route.visitMethodInsn(INVOKEVIRTUAL, WORLD, "func_189509_E", AT, false);
        Label open = new Label();
        route.visitJumpInsn(IFEQ, open); route.visitInsn(ACONST_NULL); route.visitInsn(ARETURN);
        route.visitLabel(open); route.visitInsn(ARETURN);
        return type;
    }

    /**
     * The claimed chunk is ChunkDimPos(0, 0, 0). 1 >> 4 is 0, so (1, 1, 1) falls inside it, while
     * 17 >> 4 is 1, so (17, 1, 1) lies in the next chunk. The patched route must return the
     * position at y = -5 rather than null.
     */
    @Test
    void bombBlockSparesClaimsAndRoutesGuisBelowZero() throws Exception {
        ClassNode bomb = route("com/hbm/blocks/bomb/Bomb", false);
        MethodNode blast = method(bomb, "blast", "(L" + WORLD + ";L" + POS + ";)V", 0);
        blast.visitVarInsn(ALOAD, 1); blast.visitMethodInsn(INVOKEVIRTUAL, WORLD, "func_175698_g", AT, false);
        blast.visitInsn(POP); blast.visitInsn(RETURN);
        World world = new World(new WorldProvider(0, null), null, false);
        BlockPos claimed = new BlockPos(1, 1, 1), open = new BlockPos(17, 1, 1);
        for (BlockPos pos : new BlockPos[] {claimed, open}) world.func_175656_a(pos, new Block().func_176223_P());
        (ClaimedChunks.instance = new ClaimedChunks()).addChunk(new ClaimedChunk(new ChunkDimPos(0, 0, 0)));
        // Lists ftbutilities as loaded for the patched code, cleared afterwards with the claim
        // data.
        System.setProperty("beanutils.loadedMods", "ftbutilities");
        try { run(bomb, "blast", world, claimed); run(bomb, "blast", world, open); }
        finally { System.clearProperty("beanutils.loadedMods"); ClaimedChunks.instance = null; }
        assertFalse(world.func_175623_d(claimed));
        assertTrue(world.func_175623_d(open));
        assertEquals(new BlockPos(1, -5, 2), run(bomb, "route", 0, null, world, 1, -5, 2));
    }

    @Test
    void guiRouteThatChangesItsYIsRefused() {
        byte[] handler = Patching.write(route("com/hbm/main/Gui", true));
        assertThrows(IllegalStateException.class, () -> Patching.transform("com/hbm/main/Gui", handler));
    }

    @Test
    void builderWandPlacesWithClickHitCoordinates() throws Exception {
        ClassNode wand = Patching.type(BuilderWandPatcher.TARGET, "java/lang/Object");
        // The call receives the block, three nulls, three zero floats, zero and two nulls, so
        // unpatched it passes hit y = 0.
        method(wand, "place", "(Lnet/minecraft/block/Block;FFF)Ljava/lang/Object;", 0, ACONST_NULL, ACONST_NULL, ACONST_NULL,
                FCONST_0, FCONST_0, FCONST_0, ICONST_0, ACONST_NULL, ACONST_NULL).visitMethodInsn(INVOKEVIRTUAL,
                "net/minecraft/block/Block", "getStateForPlacement", BuilderWandPatcher.PLACEMENT, false);
        // Index 0 is place, the only method this stub class has.
        wand.methods.get(0).visitInsn(ARETURN);
        Block grate = new Block() {
            @Override public IBlockState getStateForPlacement(World w, BlockPos p, EnumFacing f, float x, float y, float z,
                    int m, EntityLivingBase e, EnumHand h) {
                // Gives a state only when y exceeds 0.5: the stub's 0 yields null, while the
                // click's 0.75 yields a state.
                return y > 0.5F ? func_176223_P() : null;
            }
        };
        assertNotNull(run(wand, "place", grate, 0.5F, 0.75F, 0.5F));
    }

    /**
     * patchPickBlock ORs two ObfSafeName.matches results on the method name. After patching, with
     * the matchers set to the two full names, it must accept those names, "a" and "z", but not
     * "b".
     */
    @Test
    void pickBlockMatchersAcceptTheirClientAlias() throws Exception {
        String matcher = "Lcom/hbm/core/ObfSafeName;", tree = "org/objectweb/asm/tree/MethodNode";
        ClassNode hooks = Patching.type(HbmForgeHooksPatcher.TARGET, "java/lang/Object");
        MethodNode pick = Patching.method(hooks, ACC_PUBLIC | ACC_STATIC, "patchPickBlock", "(L" + tree + ";)Z");
        for (String field : new String[] {"storeTEInStack", "getMinecraft"}) {
            hooks.visitField(ACC_PUBLIC | ACC_STATIC, field, matcher, null, null);
            pick.visitFieldInsn(GETSTATIC, hooks.name, field, matcher);
            pick.visitVarInsn(ALOAD, 0);
            pick.visitFieldInsn(GETFIELD, tree, "name", "Ljava/lang/String;");
            pick.visitMethodInsn(INVOKEVIRTUAL, "com/hbm/core/ObfSafeName", "matches", "(Ljava/lang/String;)Z", false);
        }
        pick.visitInsn(IOR); pick.visitInsn(IRETURN);
        ServerCoremodBootstrap.install();
        String name = hooks.name.replace('/', '.');
        // The dotted name is used both for TransformerDelegate and as the loader key.
        var loaded = new Patching.Loader().with(name, TransformerDelegate.transform(name, Patching.write(hooks))).load(name);
        loaded.getField("storeTEInStack").set(null, new ObfSafeName("func_185149_a"));
        loaded.getField("getMinecraft").set(null, new ObfSafeName("func_71410_x"));
        var patch = loaded.getMethod("patchPickBlock", MethodNode.class);
        for (String call : new String[] {"func_185149_a", "a", "func_71410_x", "z", "b"}) {
            assertEquals(!"b".equals(call), patch.invoke(null, new MethodNode(0, call, "()V", null, null)), call);
        }
    }
}
