package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Scopes FTBQuestsJEIHelper.refresh(edited object) to the edited quest: each loop in it runs over
 * QuestRefreshScope.only(collection, edited) instead of the whole collection.
 */
final class FtbQuestEditPatcher implements Opcodes {
    static final String TARGET = "com/feed_the_beast/ftbquests/integration/jei/FTBQuestsJEIHelper";
    private static final String HOOK = "com/bean/beanutils/compat/ftbquests/QuestRefreshScope";

    private FtbQuestEditPatcher() {}

    /**
     * Matches the static void method refresh with one object parameter and wraps the receiver of
     * each iterator() call on Iterable, Collection, List or Set in it. A hook call already there, or
     * no such method or loop, returns the input.
     */
    static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) return original;
        boolean changed = false;
        for (MethodNode method : cls.methods) {
            Type[] arguments = Type.getArgumentTypes(method.desc);
            if (!"refresh".equals(method.name) || (method.access & ACC_STATIC) == 0 || arguments.length != 1
                    || arguments[0].getSort() != Type.OBJECT || Type.getReturnType(method.desc) != Type.VOID_TYPE) {
                continue;
            }
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                if (HOOK.equals(call.owner)) return original;
                if (!"iterator".equals(call.name) || !"()Ljava/util/Iterator;".equals(call.desc)
                        || !(call.owner.equals("java/lang/Iterable") || call.owner.equals("java/util/Collection")
                        || call.owner.equals("java/util/List") || call.owner.equals("java/util/Set"))) continue;
                // Stack: [collection] -> [collection, edited] -> [scoped Iterable], whose iterator
                // the loop then takes through Iterable.
                InsnList scope = new InsnList();
                scope.add(new VarInsnNode(ALOAD, 0));
                scope.add(new MethodInsnNode(INVOKESTATIC, HOOK, "only",
                        "(Ljava/lang/Iterable;Ljava/lang/Object;)Ljava/lang/Iterable;", false));
                method.instructions.insertBefore(call, scope);
                method.instructions.set(call, new MethodInsnNode(INVOKEINTERFACE, "java/lang/Iterable",
                        "iterator", "()Ljava/util/Iterator;", true));
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
