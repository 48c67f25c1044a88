/*
 * Rewrites a class-transformer class so that its pick-block patch also accepts two fixed alternate
 * name strings, and so that a target class without an onPickBlock method of PICK_DESC no longer
 * reaches the failure path. patch streams the class through ASM and buffers only the transform and
 * patchPickBlock methods into MethodNode trees. guardPickBlock edits transform and
 * addClientNameAliases edits patchPickBlock, and each edited tree is then replayed into a
 * ClassWriter that recomputes frames and max sizes. isPickBlockAbsent is public because the
 * bytecode inserted into transform calls it at run time.
 */
package dev.pridavex.memory;

import java.util.Iterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Patches HBM's ForgeHooksTransformer so its pick-block patch accepts obfuscated client names and absent onPickBlock methods. */
public final class HbmForgeHooksPatcher implements Opcodes {
    public static final String TARGET = "com/hbm/core/ForgeHooksTransformer";
    public static final String PICK_DESC = "(Lnet/minecraft/util/math/RayTraceResult;Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;)Z";
    /**
     * Internal name of this class: the owner of the inserted isPickBlockAbsent call, and the
     * marker guardPickBlock looks for to tell that it already ran.
     */
    private static final String HELPER = Type.getInternalName(HbmForgeHooksPatcher.class);

    private HbmForgeHooksPatcher() {}

    /**
     * Returns true unless some method has both the name onPickBlock and the descriptor PICK_DESC,
     * so an empty method list gives true. Its name and descriptor must stay in step with the call
     * that guardPickBlock builds.
     */
    public static boolean isPickBlockAbsent(ClassNode node) {
        for (MethodNode method : node.methods) {
            if ("onPickBlock".equals(method.name) && PICK_DESC.equals(method.desc)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for null input and the same array for any class other than TARGET. If no edit
     * changed anything, the writer's output is thrown away and the original array comes back, so
     * callers can tell by reference whether anything was patched.
     */
    public static byte[] patch(byte[] original) {
        if (original == null) {
            return null;
        }
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) {
            return original;
        }
        // COMPUTE_FRAMES is needed because the inserted jump and the added stack operations make
        // the existing stack map frames wrong.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        // A one-element array, so that the anonymous visitors can set the flag.
        boolean[] changed = new boolean[1];
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodVisitor output = super.visitMethod(access, name, desc, signature, exceptions);
                boolean transform = "transform".equals(name) && "(Ljava/lang/String;Ljava/lang/String;[B)[B".equals(desc);
                boolean pickBlock = "patchPickBlock".equals(name) && "(Lorg/objectweb/asm/tree/MethodNode;)Z".equals(desc);
                if (!transform && !pickBlock) {
                    return output;
                }
                // The MethodNode collects the whole body first so that the tree edits can see
                // every instruction. In visitEnd the edit must run before accept replays the tree
                // into the writer's visitor.
                return new MethodNode(Opcodes.ASM9, access, name, desc, signature, exceptions) {
                    public void visitEnd() {
                        // The OR keeps the flag true once either method has changed.
                        changed[0] |= transform ? guardPickBlock(this) : addClientNameAliases(this);
                        accept(output);
                    }
                };
            }
        }, 0);
        if (!changed[0]) {
            return original;
        }
        System.out.println("[BeanUtils] Added HBM pick-block support for retained obfuscated client calls and absent client methods; retained patch failure checks.");
        return writer.toByteArray();
    }

    /**
     * Finds the ClassNode local from the ALOAD two real instructions before a ClassReader.accept
     * call, which is the first argument of a two-argument call. It also finds the constant string
     * that marks the failure path. An existing isPickBlockAbsent call makes it return false
     * without editing, so a second run never adds a second guard.
     */
    private static boolean guardPickBlock(MethodNode method) {
        int classNodeLocal = -1;
        LdcInsnNode failure = null;
        for (AbstractInsnNode instruction : method.instructions) {
            if (instruction instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) instruction;
                if (HELPER.equals(call.owner) && "isPickBlockAbsent".equals(call.name)) {
                    return false;
                }
                if ("org/objectweb/asm/ClassReader".equals(call.owner) && "accept".equals(call.name)) {
                    AbstractInsnNode node = previousInstruction(previousInstruction(call));
                    if (node instanceof VarInsnNode && node.getOpcode() == ALOAD) {
                        classNodeLocal = ((VarInsnNode) node).var;
                    }
                }
            }
            if (instruction instanceof LdcInsnNode && "Failed to patch onPickBlock".equals(((LdcInsnNode) instruction).cst)) {
                failure = (LdcInsnNode) instruction;
            }
        }

        if (failure != null && classNodeLocal >= 0) {
            // The required layout is an IFNE three real instructions before the failure string,
            // taken as the branch that skips the failure code. Any other layout throws rather than
            // inserting at an unknown spot.
            AbstractInsnNode check = previousInstruction(previousInstruction(previousInstruction(failure)));
            if (!(check instanceof JumpInsnNode) || check.getOpcode() != IFNE) {
                throw new IllegalStateException("Unsupported HBM pick-block failure check layout");
            }

            // Skip the failure path as well when the target class has no onPickBlock method.
            InsnList guard = new InsnList();
            guard.add(new VarInsnNode(ALOAD, classNodeLocal));
            guard.add(new MethodInsnNode(INVOKESTATIC, HELPER, "isPickBlockAbsent", "(Lorg/objectweb/asm/tree/ClassNode;)Z", false));
            guard.add(new JumpInsnNode(IFNE, ((JumpInsnNode) check).label));
            // Placed right after the IFNE, the guard runs only when that branch fell through, and
            // it jumps to the same label when the class has no onPickBlock. Reaching the failure
            // code now needs both a failed patch and a present method.
            method.instructions.insert(check, guard);
            return true;
        }

        return false;
    }

    /**
     * Steps back over pseudo-instructions such as labels, line numbers and frames, whose opcode is
     * -1, so callers count only real instructions. Returns null at the start of the list.
     */
    private static AbstractInsnNode previousInstruction(AbstractInsnNode instruction) {
        AbstractInsnNode previous = instruction.getPrevious();
        while (previous != null && previous.getOpcode() < 0) {
            previous = previous.getPrevious();
        }
        return previous;
    }

    /**
     * Widens each ObfSafeName.matches(String) call whose matcher comes from the static field
     * storeTEInStack or getMinecraft, so that it is also true when the string equals "a" or "z"
     * respectively. Exactly zero or two rewrites are allowed. Because calls that were already
     * rewritten are skipped, a second run counts zero and reports no change.
     */
    private static boolean addClientNameAliases(MethodNode method) {
        int changed = 0;
        // Iterates over a snapshot because instructions are inserted around each matched call
        // during the loop.
        for (AbstractInsnNode instruction : method.instructions.toArray()) {
            if (!(instruction instanceof MethodInsnNode)) {
                continue;
            }
            MethodInsnNode call = (MethodInsnNode) instruction;
            if (!"com/hbm/core/ObfSafeName".equals(call.owner) || !"matches".equals(call.name)
                    || !"(Ljava/lang/String;)Z".equals(call.desc)) {
                continue;
            }

            AbstractInsnNode previous = previousInstruction(call);
            // A DUP_X1 just before the call marks one that was already rewritten.
            if (previous.getOpcode() == DUP_X1) {
                continue;
            }
            // The field must be a GETSTATIC three real instructions before the call; other matcher
            // sources are left as they are.
            AbstractInsnNode field = previousInstruction(previousInstruction(previous));
            if (!(field instanceof FieldInsnNode) || field.getOpcode() != GETSTATIC) {
                continue;
            }

            String name = ((FieldInsnNode) field).name;
            String alias;
            if ("storeTEInStack".equals(name)) {
                alias = "a";
            } else if ("getMinecraft".equals(name)) {
                alias = "z";
            } else {
                continue;
            }

            // Keep the matched name and OR the original result with a comparison against the obfuscated alias.
            method.instructions.insertBefore(call, new InsnNode(DUP_X1));
            // Stack walk: [matcher, s] after the DUP_X1 becomes [s, matcher, s], and after matches it
            // is [s, r]. SWAP gives [r, s], equals against the alias gives [r, b], and IOR leaves
            // r|b.
            InsnList fallback = new InsnList();
            fallback.add(new InsnNode(SWAP));
            fallback.add(new LdcInsnNode(alias));
            fallback.add(new MethodInsnNode(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false));
            fallback.add(new InsnNode(IOR));
            method.instructions.insert(call, fallback);
            changed++;
        }

        // One rewrite, or three or more, means an unexpected layout and throws.
        if (changed != 0 && changed != 2) {
            throw new IllegalStateException("Unsupported HBM pick-block name matchers");
        }
        return changed != 0;
    }
}
