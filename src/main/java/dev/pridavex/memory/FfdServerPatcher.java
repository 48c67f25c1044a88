/*
 * Rewrites transformBlock([B)[B in FFDHeightTransformer's bytecode. The canRenderInLayer lookup
 * becomes a call to findMethodOptional, and a null result jumps straight to the removedByPlayer
 * lookup. patch buffers only that method in a MethodNode and lets guardRenderLayer edit it before
 * replaying it into the writer. findLookup locates each lookup call by the string handed to it.
 */
package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Rewrites FFD's height transformer so that its Block render-layer patch uses an
 * optional method lookup and is skipped when that lookup finds nothing, while the
 * other Block patches stay in place.
 */
public final class FfdServerPatcher implements Opcodes {
    public static final String TARGET = "xy177/farmersfuturedelight/core/FFDHeightTransformer";
    private static final String LOOKUP_DESC = "(Lorg/objectweb/asm/tree/ClassNode;"
        + "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lorg/objectweb/asm/tree/MethodNode;";

    private FfdServerPatcher() {}

    public static byte[] patch(byte[] original) {
        // Null input gives null, and any class other than TARGET comes back as the same array.
        if (original == null) return null;
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        // COMPUTE_FRAMES is needed because a new branch target is added. Passing the reader lets
        // the methods that stay unchanged be copied as they are.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        // A one-element array, so the anonymous visitor can report whether the method was
        // rewritten.
        final boolean[] changed = {false};
        ClassVisitor visitor = new ClassVisitor(Opcodes.ASM9, writer) {
            @Override public MethodVisitor visitMethod(
                int access, String name, String desc, String signature, String[] exceptions
            ) {
                MethodVisitor output = super.visitMethod(access, name, desc, signature, exceptions);
                if (!"transformBlock".equals(name) || !"([B)[B".equals(desc)) return output;
                return new MethodNode(Opcodes.ASM9, access, name, desc, signature, exceptions) {
                    @Override public void visitEnd() {
                        // visitEnd fires once the whole body is buffered, so guardRenderLayer sees
                        // every instruction before accept writes them out.
                        changed[0] = guardRenderLayer(this);
                        accept(output);
                    }
                };
            }
        };
        reader.accept(visitor, 0);
        // If nothing was rewritten, for example because the lookup already calls
        // findMethodOptional, the writer's output is dropped and the input returned.
        if (!changed[0]) return original;
        System.out.println("[BeanUtils] Made FFD's Block render-layer patch optional on "
            + "dedicated servers; retained gameplay patches.");
        return writer.toByteArray();
    }

    private static boolean guardRenderLayer(MethodNode method) {
        MethodInsnNode render = findLookup(method, "canRenderInLayer");
        MethodInsnNode removal = findLookup(method, "removedByPlayer");
        // Requiring the name findMethod here makes a second pass a no-op, because findLookup also
        // matches the renamed call.
        if (render == null || removal == null || !"findMethod".equals(render.name)) return false;
        AbstractInsnNode store = render.getNext();
        // With one instruction per argument of the four-argument descriptor, four steps back from
        // the removedByPlayer call is where its argument loading begins.
        AbstractInsnNode removalStart = removal.getPrevious().getPrevious()
            .getPrevious().getPrevious();
        if (!(store instanceof VarInsnNode) || store.getOpcode() != Opcodes.ASTORE
            || !(removalStart instanceof VarInsnNode) || removalStart.getOpcode() != Opcodes.ALOAD) {
            // Any other layout aborts instead of inserting a jump to the wrong place.
            throw new IllegalStateException("Unsupported FFD Block render-layer patch layout");
        }
        // When the optional lookup returns null, jump past the render-layer patch.
        render.name = "findMethodOptional";
        LabelNode skipRendering = new LabelNode();
        method.instructions.insertBefore(removalStart, skipRendering);
        InsnList guard = new InsnList();
        guard.add(new VarInsnNode(Opcodes.ALOAD, ((VarInsnNode) store).var));
        guard.add(new JumpInsnNode(Opcodes.IFNULL, skipRendering));
        // Reloads the stored lookup result right after the ASTORE. On null it branches to the
        // label, skipping everything up to the removedByPlayer lookup.
        method.instructions.insert(store, guard);
        return true;
    }

    private static MethodInsnNode findLookup(MethodNode method, String target) {
        for (AbstractInsnNode instruction : method.instructions) {
            if (!(instruction instanceof MethodInsnNode)) continue;
            MethodInsnNode call = (MethodInsnNode) instruction;
            if (!TARGET.equals(call.owner) || !LOOKUP_DESC.equals(call.desc)
                || !("findMethod".equals(call.name) || "findMethodOptional".equals(call.name))) continue;
            // The name string is the second argument, three instructions before the call. The
            // first matching call is returned, or null if none match.
            AbstractInsnNode name = instruction.getPrevious().getPrevious().getPrevious();
            if (name instanceof LdcInsnNode && target.equals(((LdcInsnNode) name).cst)) return call;
        }
        return null;
    }
}
