package dev.pridavex.memory;

import static dev.pridavex.memory.Patching.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bean.beanutils.compat.jer.HeightBounds;
import com.bean.beanutils.compat.torchmaster.FeralFlareHeight;
import java.io.*;
import java.util.List;
import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.oredict.OreDictionary;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

class FfdPatchersTest implements Opcodes {
    private static final String STATE = "Lnet/minecraft/block/state/IBlockState;", BLOCK = "Lnet/minecraft/block/Block;";
    private static final String OBJECT = "java/lang/Object", FFD = FfdStateIdPatcher.FFD, REID = FfdStateIdPatcher.REID;

    /**
     * The stub's func_176201_c returns 2, and the stub does not declare func_185473_a. The
     * returned stack's func_77960_j must carry that 2.
     */
    @Test
    void orePickGivesTheOreWithItsOwnMetadata() throws Exception {
        var ore = type(FfdOrePickPatcher.TARGET, "net/minecraft/block/Block");
        init(ore);
        returns(ore, 0, "func_176201_c", "(" + STATE + ")I", 2);
        Block block = (Block) load(FfdOrePickPatcher.TARGET, write(ore)).getConstructor().newInstance();
        assertEquals(2, ((ItemStack) run(block, "func_185473_a", null, null, block.func_176223_P())).func_77960_j());
    }

    @Test
    void rawOreFallsBackToTheRegisteredBlock() throws Exception {
        String ores = "(Ljava/lang/String;)Lnet/minecraft/util/NonNullList;";
        var compat = type(FfdOreSourcePatcher.TARGET, OBJECT);
        forward(compat, "sources", ores, INVOKESTATIC, "net/minecraftforge/oredict/OreDictionary", "getOres", ores);
        Class<?> type = load(FfdOreSourcePatcher.TARGET, write(compat));
        String name = "ffd_test:late_ore";
        Block block = new Block().setRegistryName(name);
        ForgeRegistries.BLOCKS.register(block);
        assertEquals(1, ((List<?>) run(type, "sources", name)).size());
        ItemStack late = new ItemStack(block);
        OreDictionary.registerOre(name, late);
        assertEquals(List.of(late), run(type, "sources", name));
    }

    /**
     * The stub always answers false. The patched check must answer true for a block merely named
     * minecraft:gravel (never registered) and false for Blocks.field_150486_ae.
     */
    @Test
    void mossSpreadsOntoDeepslateTuffAndGravel() throws Exception {
        var moss = type(FfdMossPatcher.TARGET, OBJECT);
        returns(moss, ACC_STATIC, "isMossReplaceable", "(" + STATE + ")Z", 0);
        Class<?> type = load(FfdMossPatcher.TARGET, write(moss));
        assertEquals(true, run(type, "isMossReplaceable", new Block().setRegistryName("minecraft:gravel").func_176223_P()));
        assertEquals(false, run(type, "isMossReplaceable", Blocks.field_150486_ae.func_176223_P()));
    }

    @Test
    void waterloggedBreakIdSurvivesReidIds() throws Exception {
        var mixin = type(REID, OBJECT);
        // Unpatched REID stub: always the default state of Blocks.field_150350_a.
        state(method(mixin, ACC_PUBLIC | ACC_STATIC, "getStateById", "(I)" + STATE), "field_150350_a");
        var api = type(FFD, OBJECT);
        var ffd = method(api, ACC_PUBLIC | ACC_STATIC, "getStateById", "(I)" + STATE);
        // Unpatched FFD stub: ids with bit 65536 set give Blocks.field_150355_j, others give
        // Blocks.field_150486_ae.
        Label dry = new Label();
        ffd.visitVarInsn(ILOAD, 0);
        ffd.visitLdcInsn(65536);
        ffd.visitInsn(IAND);
        ffd.visitJumpInsn(IFEQ, dry);
        state(ffd, "field_150355_j");
        ffd.visitLabel(dry);
        state(ffd, "field_150486_ae");
        // The transformer patches REID only if its loader has FFD's class.
        var loader = new Loader().with(FFD, transform(FFD, write(api))).with(REID, FfdStateIdPatcher.patchReid(write(mixin)));
        // 5120 << 4 is 81920, and 81920 & 65536 is 65536, so the stub would answer field_150355_j;
        // the patched FFD must answer field_150486_ae.
        assertSame(Blocks.field_150486_ae.func_176223_P(), run(loader.load(FFD), "getStateById", 5120 << 4));
        // 81920 | Integer.MIN_VALUE is -2147401728. The stub would answer field_150350_a, but the
        // patched REID must answer field_150355_j.
        assertSame(Blocks.field_150355_j.func_176223_P(), run(loader.load(REID), "getStateById", 5120 << 4 | Integer.MIN_VALUE));
        // An FFD class with no getStateById method makes transform throw rather than pass the
        // bytes through.
        assertThrows(IllegalStateException.class, () -> transform(FFD, write(type(FFD, OBJECT))));
    }

    @Test
    void feralFlareUsesFfdHeightWhenFfdIsThere() throws Exception {
        String hooks = "xy177/farmersfuturedelight/core/FFDHeightHooks";
        var ffd = type(hooks, OBJECT);
        String bound = "(Lnet/minecraft/world/World;)I";
        returns(ffd, ACC_STATIC, "minY", bound, -64);
        returns(ffd, ACC_STATIC, "maxYExclusive", bound, 320);
        byte[] hookBytes = write(ffd);
        var lantern = type(FeralFlarePatcher.TARGET, "net/minecraft/tileentity/TileEntity");
        init(lantern);
        // The stub passes its argument to MathHelper.func_76125_a with 0 and 255 and returns the
        // result.
        var light = method(lantern, ACC_PUBLIC, "lightY", "(I)I");
        light.visitVarInsn(ILOAD, 1);
        light.visitInsn(ICONST_0);
        light.visitIntInsn(SIPUSH, 255);
        light.visitMethodInsn(INVOKESTATIC, "net/minecraft/util/math/MathHelper", "func_76125_a", "(III)I", false);
        light.visitInsn(IRETURN);
        byte[] original = write(lantern);
        // The hooks class cannot be found through an empty loader with no parent, and the same
        // array comes back unchanged.
        assertSame(original, FeralFlarePatcher.patchIfNeeded(original, new ClassLoader(null) {}));
        // This loader serves the stub hooks' bytes for their class-file path and nothing else.
        byte[] patched = FeralFlarePatcher.patchIfNeeded(original, new ClassLoader(null) {
            public InputStream getResourceAsStream(String resource) {
                return resource.equals(hooks + ".class") ? new ByteArrayInputStream(hookBytes) : null;
            }
        });
        // HeightBounds has to see these hooks.
        var loader = new Loader().with(FeralFlarePatcher.TARGET, patched).with(hooks, hookBytes);
        // The shared classes are defined from their own class files in the same loader, so they
        // link against the stub hooks there.
        for (Class<?> shared : new Class<?>[]{HeightBounds.class, FeralFlareHeight.class}) {
            loader.with(shared.getName(), shared.getResourceAsStream(shared.getSimpleName() + ".class").readAllBytes());
        }
        // -30 comes back as given: it lies inside the stub hooks' -64 to 320 range.
        assertEquals(-30, run(loader.load(FeralFlarePatcher.TARGET).getConstructor().newInstance(), "lightY", -30));
    }

    /**
     * hit just returns the state's func_177230_c. The argument is an unregistered block named
     * deepslate_tin_ore, and the patched hit must return the registered block whose name lacks the
     * deepslate_ part.
     */
    @Test
    void deviantReadsDeepslateOresAsStoneOres() throws Exception {
        var projectile = type(DeviantOrePatcher.TARGET, OBJECT);
        forward(projectile, "hit", "(" + STATE + ")" + BLOCK, INVOKEINTERFACE, "net/minecraft/block/state/IBlockState", "func_177230_c", "()" + BLOCK);
        Block stone = new Block().setRegistryName("ffd_test:tin_ore");
        ForgeRegistries.BLOCKS.register(stone);
        assertSame(stone, run(load(DeviantOrePatcher.TARGET, write(projectile)), "hit", new Block().setRegistryName("ffd_test:deepslate_tin_ore").func_176223_P()));
    }

    /**
     * Builds a public static method that loads argument 0 and returns the result of the given
     * call; for an interface call that argument is the receiver.
     */
    private static void forward(ClassNode type, String name, String desc, int opcode, String owner, String call, String callDesc) {
        var method = method(type, ACC_PUBLIC | ACC_STATIC, name, desc);
        method.visitVarInsn(ALOAD, 0);
        method.visitMethodInsn(opcode, owner, call, callDesc, opcode == INVOKEINTERFACE);
        method.visitInsn(ARETURN);
    }

    /**
     * The constructor calls the superclass's no-argument constructor, so it works for the Block
     * and TileEntity stubs.
     */
    private static void init(ClassNode type) {
        var init = method(type, ACC_PUBLIC, "<init>", "()V");
        init.visitVarInsn(ALOAD, 0);
        init.visitMethodInsn(INVOKESPECIAL, type.superName, "<init>", "()V", false);
        init.visitInsn(RETURN);
    }

    private static void returns(ClassNode type, int access, String name, String desc, int value) {
        var method = method(type, ACC_PUBLIC | access, name, desc);
        method.visitLdcInsn(value);
        method.visitInsn(IRETURN);
    }

    /**
     * Each use ends with ARETURN, so it can close both branches of one method.
     */
    private static void state(MethodNode method, String block) {
        method.visitFieldInsn(GETSTATIC, "net/minecraft/init/Blocks", block, BLOCK);
        method.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/block/Block", "func_176223_P", "()" + STATE, false);
        method.visitInsn(ARETURN);
    }

    private static Class<?> load(String name, byte[] bytes) throws ClassNotFoundException {
        byte[] patched = transform(name, bytes);
        // The second transform must return the same array, showing the patch is not applied twice.
        assertSame(patched, transform(name, patched));
        return new Loader().with(name, patched).load(name);
    }

    private static Object run(Object self, String method, Object... args) throws Exception {
        // Given a Class, the search runs on that class and the receiver is ignored, so this only
        // works for static methods. getMethods includes inherited public methods, and exceptions
        // come back wrapped in InvocationTargetException.
        for (var candidate : (self instanceof Class<?> type ? type : self.getClass()).getMethods()) {
            if (candidate.getName().equals(method)) return candidate.invoke(self, args);
        }
        throw new AssertionError(method);
    }
}
