package dev.pridavex.memory;

import static dev.pridavex.memory.Patching.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import com.bean.beanutils.compat.heroesexpansion.KineticBlastDamage;

import net.minecraft.entity.Entity;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.items.CapabilityItemHandler;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

class LucraftPatchersTest implements Opcodes {
    /**
     * The public no-argument constructor lets tests build instances with
     * getConstructor().newInstance().
     */
    private static ClassNode target(String name) {
        ClassNode node = type(name, "java/lang/Object");
        MethodNode init = method(node, ACC_PUBLIC, "<init>", "()V");
        init.visitVarInsn(ALOAD, 0);
        init.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        init.visitInsn(RETURN);
        return node;
    }

    /** Transforms (a change), transforms again (no change) and loads. */
    private static Class<?> patched(ClassNode node) throws Exception {
        byte[] original = write(node);
        byte[] bytes = transform(node.name, original);
        // The transform must return a new array; the same array back would mean the patcher left
        // the stub untouched.
        assertNotSame(original, bytes);
        assertSame(bytes, transform(node.name, bytes));
        return new Loader().with(node.name, bytes).load(node.name);
    }

    private static Object call(Class<?> type, Object on, String name, Object... args) throws Exception {
        // The first declared method with the name is used, made accessible first. Exceptions reach
        // the test wrapped in InvocationTargetException.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(on, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The stub's func_98054_a sets width to ageWidth × 0.5, and func_70631_g_ is always true.
     * After func_70105_a(3, 4), width is 3 × 0.5 = 1.5, which only happens if the patched
     * func_70105_a goes on to run func_98054_a.
     */
    @Test
    void animalResizeReachesHitboxAtGrowthScale() throws Exception {
        String t = AnimalGrowthPatcher.TARGET;
        ClassNode node = target(t);
        node.visitField(ACC_PUBLIC, "ageWidth", "F", null, null);
        node.visitField(ACC_PUBLIC, "width", "F", null, null);
        // As 1.12.2 after the first call, setSize only records the size.
        MethodNode m = method(node, ACC_PUBLIC, "func_70105_a", "(FF)V");
        m.visitVarInsn(ALOAD, 0);
        m.visitVarInsn(FLOAD, 1);
        m.visitFieldInsn(PUTFIELD, t, "ageWidth", "F");
        m.visitInsn(RETURN);
        m = method(node, ACC_PUBLIC, "func_70631_g_", "()Z");
        m.visitInsn(ICONST_1);
        m.visitInsn(IRETURN);
        m = method(node, ACC_PUBLIC, "func_98054_a", "(Z)V");
        m.visitVarInsn(ALOAD, 0);
        m.visitVarInsn(ALOAD, 0);
        m.visitFieldInsn(GETFIELD, t, "ageWidth", "F");
        m.visitLdcInsn(0.5F);
        m.visitInsn(FMUL);
        m.visitFieldInsn(PUTFIELD, t, "width", "F");
        m.visitInsn(RETURN);
        Class<?> type = patched(node);
        Object animal = type.getConstructor().newInstance();
        call(type, animal, "func_70105_a", 3F, 4F);
        assertEquals(1.5F, type.getField("width").get(animal));
    }

    @Test
    void extractorRecipeEnergyIsCapped() throws Exception {
        ClassNode node = target(ExtractorEnergyPatcher.TARGET);
        MethodNode m = method(node, ACC_PUBLIC, "getRequiredEnergy", "()I");
        m.visitLdcInsn(250000);
        m.visitInsn(IRETURN);
        Class<?> type = patched(node);
        assertEquals(100000, call(type, type.getConstructor().newInstance(), "getRequiredEnergy"));
    }

    @Test
    void radioactiveSpiderNeverDespawns() throws Exception {
        Class<?> type = patched(target(RadioactiveSpiderPatcher.TARGET));
        assertEquals(false, call(type, type.getConstructor().newInstance(), "func_70692_ba"));
    }

    /**
     * func_70097_a stores the damage it receives in dealt, and blast calls it with 10. With a
     * multiplier of 2.5 in the config, the patched blast must pass 10 × 2.5 = 25.
     */
    @Test
    void kineticBlastDamageUsesConfiguredMultiplier() throws Exception {
        String t = KineticBlastPatcher.TARGET;
        String attack = "(Lnet/minecraft/util/DamageSource;F)Z";
        ClassNode node = target(t);
        node.visitField(ACC_PUBLIC | ACC_STATIC, "dealt", "F", null, null);
        MethodNode m = method(node, ACC_PUBLIC | ACC_STATIC, "func_70097_a", attack);
        m.visitVarInsn(FLOAD, 1);
        m.visitFieldInsn(PUTSTATIC, t, "dealt", "F");
        m.visitInsn(ICONST_1);
        m.visitInsn(IRETURN);
        m = method(node, ACC_PUBLIC | ACC_STATIC, "blast", "()Z");
        m.visitInsn(ACONST_NULL);
        m.visitLdcInsn(10F);
        m.visitMethodInsn(INVOKESTATIC, t, "func_70097_a", attack, false);
        m.visitInsn(IRETURN);
        // The config is read before the patched blast runs.
        KineticBlastDamage.configure(new Configuration(Files.write(Path.of("target", "kinetic.cfg"),
                "\"heroes expansion\" {\n D:kineticBlastDamageMultiplier=2.5\n}\n".getBytes()).toFile()));
        Class<?> type = patched(node);
        call(type, null, "blast");
        assertEquals(25F, type.getField("dealt").get(null));
    }

    /**
     * attack sends its message through the static NETWORK. Built with false as the World's third
     * argument, nothing reaches toServer; built with true, the same message object is queued.
     */
    @Test
    void firstFractalSendsAttackOnlyFromClientWorld() throws Exception {
        String t = FirstFractalSidePatcher.TARGET;
        String network = "Lnet/minecraftforge/fml/common/network/simpleimpl/SimpleNetworkWrapper;";
        String message = "Lnet/minecraftforge/fml/common/network/simpleimpl/IMessage;";
        ClassNode node = target(t);
        node.visitField(ACC_PUBLIC | ACC_STATIC, "NETWORK", network, null, null);
        // An EntityEquipmentSlot is no entity: the source is the Entity after it.
        MethodNode m = method(node, ACC_PUBLIC | ACC_STATIC, "attack", "(Lnet/minecraft/inventory/EntityEquipmentSlot;"
                + "Lnet/minecraft/entity/Entity;" + message + ")V");
        m.visitFieldInsn(GETSTATIC, t, "NETWORK", network);
        m.visitVarInsn(ALOAD, 2);
        m.visitMethodInsn(INVOKEVIRTUAL, network.substring(1, network.length() - 1), "sendToServer", "(" + message + ")V", false);
        m.visitInsn(RETURN);
        Class<?> type = patched(node);
        SimpleNetworkWrapper sent = new SimpleNetworkWrapper();
        type.getField("NETWORK").set(null, sent);
        IMessage attack = new IMessage() {};
        call(type, null, "attack", EntityEquipmentSlot.HEAD, new Entity(new World(null, null, false)), attack);
        assertTrue(sent.toServer.isEmpty());
        call(type, null, "attack", EntityEquipmentSlot.HEAD, new Entity(new World(null, null, true)), attack);
        assertSame(attack, sent.toServer.poll());
    }

    /**
     * The stub never allows a snapshot. The patched check allows the empty position but refuses
     * the one whose tile entity reports CapabilityItemHandler.ITEM_HANDLER_CAPABILITY.
     */
    @Test
    void paradoxSnapshotsTakeInBlocksButNotItemHolders() throws Exception {
        ClassNode node = target(ParadoxBlockPatcher.TARGET);
        MethodNode m = method(node, ACC_PUBLIC, "canSnapshotBlock", "(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;)Z");
        m.visitInsn(ICONST_0);
        m.visitInsn(IRETURN);
        Class<?> type = patched(node);
        World world = new World(null, null, false);
        BlockPos chest = new BlockPos(0, 0, 0);
        world.func_175690_a(chest, new TileEntity() {
            public boolean hasCapability(Capability<?> capability, EnumFacing facing) {
                // Only the item handler capability is reported; every other capability is refused.
                return capability == CapabilityItemHandler.ITEM_HANDLER_CAPABILITY;
            }
        });
        Object machine = type.getConstructor().newInstance();
        assertEquals(true, call(type, machine, "canSnapshotBlock", world, new BlockPos(1, 0, 0)));
        assertEquals(false, call(type, machine, "canSnapshotBlock", world, chest));
    }
}
