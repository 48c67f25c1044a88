package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Routes the component SPacketChat writes through ChatItemPreview.bound, which cuts down item
 * previews too large for the packet before PacketBuffer.writeTextComponent sees them.
 */
final class ChatPacketPatcher implements Opcodes {
    static final String TARGET = "net/minecraft/network/play/server/SPacketChat";
    private static final String HOOK = "com/bean/beanutils/compat/minecraft/ChatItemPreview";
    private static final String COMPONENT = "Lnet/minecraft/util/text/ITextComponent;";

    private ChatPacketPatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    /**
     * Puts the hook call before each PacketBuffer.writeTextComponent call, readable or SRG name.
     * A write already preceded by the hook is skipped, so a second pass returns the input.
     */
    static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) return original;
        boolean changed = false;
        for (MethodNode method : cls.methods) {
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                if (!"net/minecraft/network/PacketBuffer".equals(call.owner)
                        || !("writeTextComponent".equals(call.name) || "func_179256_a".equals(call.name))
                        || !call.desc.startsWith("(" + COMPONENT + ")")) continue;
                AbstractInsnNode previous = call.getPrevious();
                if (previous instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) previous).owner)) continue;
                // The component is on top of the stack, and the hook hands back one of the same type.
                method.instructions.insertBefore(call, new MethodInsnNode(INVOKESTATIC, HOOK, "bound",
                        "(" + COMPONENT + ")" + COMPONENT, false));
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(0);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
