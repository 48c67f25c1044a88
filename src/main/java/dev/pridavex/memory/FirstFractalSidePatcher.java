package dev.pridavex.memory;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * ExtraBotany's First Fractal sends its attack request from methods that run on both sides. Each
 * network.sendToServer(message) call in a method with a World or entity parameter becomes
 * sendToServer(network, message, thatParameter), which sends only from a client world.
 */
public final class FirstFractalSidePatcher implements Opcodes {
    public static final String TARGET = "com/meteor/extrabotany/common/item/relic/ItemFirstFractal";
    private static final String NETWORK = "net/minecraftforge/fml/common/network/simpleimpl/SimpleNetworkWrapper";
    private static final String SEND_DESC = "(Lnet/minecraftforge/fml/common/network/simpleimpl/IMessage;)V";
    private static final String HELPER = Type.getInternalName(FirstFractalSidePatcher.class);

    private FirstFractalSidePatcher() {}

    public static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    /** Called from the patched First Fractal; source is the World or entity the method was given. */
    public static void sendToServer(SimpleNetworkWrapper network, IMessage message, Object source) {
        World world = source instanceof Entity ? ((Entity) source).field_70170_p : (World) source;
        if (world != null && world.field_72995_K) network.sendToServer(message);
    }

    public static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            int source = sourceLocal(method);
            if (source < 0) continue;
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                // Calls already routed through the helper have HELPER as owner and are skipped here.
                if (!NETWORK.equals(call.owner) || !"sendToServer".equals(call.name) || !SEND_DESC.equals(call.desc)) continue;
                method.instructions.insertBefore(call, new VarInsnNode(ALOAD, source));
                method.instructions.set(call, new MethodInsnNode(INVOKESTATIC, HELPER, "sendToServer",
                        "(L" + NETWORK + ";Lnet/minecraftforge/fml/common/network/simpleimpl/IMessage;Ljava/lang/Object;)V", false));
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    /** The local slot of the first World or net/minecraft/entity/ parameter, or -1 when there is none. */
    private static int sourceLocal(MethodNode method) {
        int slot = (method.access & ACC_STATIC) != 0 ? 0 : 1;
        for (Type argument : Type.getArgumentTypes(method.desc)) {
            String name = argument.getSort() == Type.OBJECT ? argument.getInternalName() : "";
            if (name.equals("net/minecraft/world/World") || name.startsWith("net/minecraft/entity/")) {
                return slot;
            }
            slot += argument.getSize();
        }
        return -1;
    }
}
