package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Makes a Dank's control buttons, which its screen applies by calling the container's button
 * handler (Container.enchantItem) on the client, reach the server's container as well.
 */
public final class DankControlsPatcher implements Opcodes {
    public static final String MOD = "tfar/dankstorage/";
    public static final String HOOK = "com/bean/beanutils/compat/dank/DankControls";
    private static final String BUTTON = "func_75140_a";
    private static final String BUTTON_DESC = "(Lnet/minecraft/entity/player/EntityPlayer;I)Z";

    private DankControlsPatcher() {}

    /** Accepts any class of the mod; the ones without a button handler are returned unchanged. */
    public static boolean isTarget(String name) {
        return name != null && name.replace('.', '/').startsWith(MOD);
    }

    /**
     * Starts each declared button handler with HOOK.sync(this, player, button), which sends the
     * button to the server when it runs on the client. A handler that already calls HOOK is left
     * alone.
     */
    public static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!isTarget(reader.getClassName())) {
            return original;
        }
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int changed = 0;
        for (MethodNode method : node.methods) {
            if (!BUTTON.equals(method.name) || !BUTTON_DESC.equals(method.desc)
                    || (method.access & (ACC_STATIC | ACC_ABSTRACT)) != 0 || callsHook(method)) {
                continue;
            }
            InsnList sync = new InsnList();
            sync.add(new VarInsnNode(ALOAD, 0));
            sync.add(new VarInsnNode(ALOAD, 1));
            sync.add(new VarInsnNode(ILOAD, 2));
            sync.add(new MethodInsnNode(INVOKESTATIC, HOOK, "sync",
                    "(Lnet/minecraft/inventory/Container;Lnet/minecraft/entity/player/EntityPlayer;I)V", false));
            method.instructions.insert(sync);
            changed++;
        }
        if (changed == 0) {
            return original;
        }
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static boolean callsHook(MethodNode method) {
        for (AbstractInsnNode instruction : method.instructions) {
            if (instruction instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) instruction).owner)) {
                return true;
            }
        }
        return false;
    }
}
