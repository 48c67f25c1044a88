/*
 * Replaces chosen methods of a fixed set of classes with versions from bundled template class
 * files, after proving that each method it replaces matches a bundled copy of the expected
 * original. patch parses the class and skips it if it is not a target or already has MARKER. For
 * Compatibility it appends a static call before the single return of init; for the other targets
 * it swaps in the selected template methods and adds fields, and for ProfiledDimensionData it also
 * rewrites the no-argument constructor. The MARKER field is added last, so a second pass returns
 * the bytes as they are. Any mismatch throws IllegalStateException instead of writing a partly
 * patched class.
 */
package dev.pridavex.memory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Replaces selected JustEnoughResources methods with bundled height-aware templates after checking them against bundled originals. */
public final class JerHeightPatcher implements Opcodes {
    /**
     * Resource prefix: originals sit under original/ and replacements under patched/, each at the
     * class's internal name plus .bin.
     */
    private static final String ROOT = "beanutils/jer-patches/";
    private static final String MARKER = "beanutils$jerHeightPatch";
    private static final Set<String> TARGETS = new HashSet<>(Arrays.asList(
            "jeresources/api/distributions/DistributionBase",
            "jeresources/api/distributions/DistributionHelpers",
            "jeresources/entry/WorldGenEntry",
            "jeresources/json/WorldGenAdapter",
            "jeresources/json/ProfilingAdapter",
            "jeresources/json/ProfilingAdapter$DimensionData",
            "jeresources/profiling/ChunkProfiler",
            "jeresources/profiling/ProfiledDimensionData",
            "jeresources/profiling/Profiler",
            "jeresources/profiling/ProfilingTimer",
            "jeresources/compatibility/Compatibility"));

    /**
     * Accepts dotted or slashed names; null is never a target.
     */
    public static boolean isTarget(String name) {
        return name != null && TARGETS.contains(name.replace('.', '/'));
    }

    public static byte[] patch(byte[] bytes) {
        ClassNode node = parse(bytes);
        if (!TARGETS.contains(node.name)) {
            return bytes;
        }
        if (node.fields.stream().anyMatch(f -> f.name.equals(MARKER))) {
            return bytes;
        }
        // Loaded for every target, Compatibility included, because every checkUnchanged call
        // compares against it.
        ClassNode original = parse(resource(ROOT + "original/" + node.name + ".bin"));
        if (node.name.equals("jeresources/compatibility/Compatibility")) {
            MethodNode init = find(node, "init", "()V");
            checkUnchanged(node, original, init);
            // Iterates over a snapshot because the loop inserts instructions. init must contain
            // exactly one RETURN, or the layout is rejected.
            int returns = 0;
            for (AbstractInsnNode insn : init.instructions.toArray()) {
                if (insn.getOpcode() == Opcodes.RETURN) {
                    init.instructions.insertBefore(insn, new MethodInsnNode(INVOKESTATIC, "com/bean/beanutils/compat/jer/JerGraphOverlay", "apply", "()V", false));
                    returns++;
                }
            }
            if (returns != 1) {
                throw unsupported(node, "compatibility completion");
            }
        } else {
            ClassNode patched = parse(resource(ROOT + "patched/" + node.name + ".bin"));
            List<MethodNode> selected = new ArrayList<>();
            for (MethodNode method : patched.methods) {
                if (selected(node.name, method)) {
                    selected.add(method);
                }
            }
            // The template must yield exactly the expected count, e.g. five methods for
            // ProfilingTimer and zero for ProfilingAdapter$DimensionData, which only gains a
            // field.
            int expected = expected(node.name);
            if (selected.size() != expected) {
                throw unsupported(node, "template method count " + selected.size() + " != " + expected);
            }
            for (MethodNode replacement : selected) {
                MethodNode existing = findOrNull(node, replacement.name, replacement.desc);
                MethodNode baseline = findOrNull(original, replacement.name, replacement.desc);
                // A method present in the original must still exist unchanged before it is
                // removed. A method absent from the original counts as new and must not already
                // exist.
                if (baseline != null) {
                    if (existing == null) {
                        throw unsupported(node, "missing " + replacement.name + replacement.desc);
                    }
                    checkUnchanged(node, original, existing);
                    node.methods.remove(existing);
                } else if (existing != null) {
                    throw unsupported(node, "conflicting added method " + replacement.name);
                }
                node.methods.add(replacement);
            }
            if (node.name.endsWith("/ProfiledDimensionData")) {
                addField(node, patched, "bounds");
                // The old no-argument constructor keeps its signature, but its body becomes
                // this(new HeightBounds(0, 256)), which delegates to the HeightBounds constructor
                // taken from the template.
                MethodNode legacy = find(node, "<init>", "()V");
                checkUnchanged(node, original, legacy);
                legacy.instructions.clear();
                // Try-catch entries and local variable ranges would refer to labels that clear
                // just removed, so they are dropped too.
                legacy.tryCatchBlocks.clear();
                legacy.localVariables = null;
                legacy.instructions.add(new VarInsnNode(ALOAD, 0));
                legacy.instructions.add(new TypeInsnNode(NEW, "com/bean/beanutils/compat/jer/HeightBounds"));
                legacy.instructions.add(new InsnNode(DUP));
                legacy.instructions.add(new InsnNode(ICONST_0));
                legacy.instructions.add(new IntInsnNode(SIPUSH, 256));
                legacy.instructions.add(new MethodInsnNode(INVOKESPECIAL, "com/bean/beanutils/compat/jer/HeightBounds", "<init>", "(II)V", false));
                legacy.instructions.add(new MethodInsnNode(INVOKESPECIAL, node.name, "<init>", "(Lcom/bean/beanutils/compat/jer/HeightBounds;)V", false));
                legacy.instructions.add(new InsnNode(RETURN));
                // ClassWriter(0) computes nothing, so the sizes are set by hand: this, the new
                // object, its copy and the two ints give a stack depth of five, and the only local
                // is this.
                legacy.maxStack = 5;
                legacy.maxLocals = 1;
            }
            if (node.name.endsWith("ProfilingAdapter$DimensionData")) {
                addField(node, patched, "minY");
            }
            if (node.name.endsWith("/ProfilingTimer")) {
                addField(node, patched, "completed");
            }
        }
        // Written with the constant value 1; patch checks for this field to skip classes that are
        // already patched.
        node.fields.add(new FieldNode(ACC_PRIVATE | ACC_STATIC | ACC_FINAL | ACC_SYNTHETIC, MARKER, "Z", null, 1));
        // Flags 0: frames and max sizes come from the templates as they stand, and the hand-built
        // constructor needs no frames because it has no branches.
        ClassWriter out = new ClassWriter(0);
        node.accept(out);
        return out.toByteArray();
    }

    /**
     * Picks template methods by owner suffix and method name. For DistributionHelpers, only
     * addDistribution overloads whose first parameter is DistributionBase are taken. For
     * ProfiledDimensionData, the synthetic lambdas named after addCounts come along with it.
     */
    private static boolean selected(String owner, MethodNode m) {
        String name = m.name;
        if (owner.endsWith("/DistributionBase")) {
            return name.equals("getMinY");
        }
        if (owner.endsWith("/DistributionHelpers")) {
            return name.equals("getHeightDistributionFromPoints") || name.equals("addDistribution") && m.desc.startsWith("(Ljeresources/api/distributions/DistributionBase;");
        }
        if (owner.endsWith("/WorldGenEntry")) {
            return Arrays.asList("calcChances", "getChances", "getAverageBlockCountPerChunk").contains(name);
        }
        if (owner.endsWith("/WorldGenAdapter")) {
            return name.equals("readDIYData");
        }
        if (owner.endsWith("ProfilingAdapter$DimensionData")) {
            return false;
        } else if (owner.endsWith("/ProfilingAdapter")) {
            return name.equals("write");
        }
        if (owner.endsWith("/ChunkProfiler")) {
            return name.equals("profileChunk");
        }
        if (owner.endsWith("/ProfiledDimensionData")) {
            return name.equals("<init>") || name.equals("height") || name.equals("addCounts") || name.startsWith("lambda$addCounts$");
        }
        if (owner.endsWith("/Profiler")) {
            return name.equals("profileWorld") || name.equals("writeData");
        }
        if (owner.endsWith("/ProfilingTimer")) {
            return Arrays.asList("startChunk", "endChunk", "complete", "isCompleted", "getBlocksPerLayer").contains(name);
        }
        return false;
    }

    /**
     * Must agree with selected for each owner. An owner with no case of its own, such as
     * DistributionBase, expects one method.
     */
    private static int expected(String owner) {
        if (owner.endsWith("/DistributionHelpers") || owner.endsWith("/Profiler")) {
            return 2;
        }
        if (owner.endsWith("/WorldGenEntry")) {
            return 3;
        }
        if (owner.endsWith("/ProfiledDimensionData")) {
            return 4;
        }
        if (owner.endsWith("/ProfilingTimer")) {
            return 5;
        }
        if (owner.endsWith("ProfilingAdapter$DimensionData")) {
            return 0;
        }
        return 1;
    }

    /**
     * Copies the named field node from the template, throwing if the class already has a field of
     * that name or the template lacks it.
     */
    private static void addField(ClassNode node, ClassNode patched, String name) {
        if (node.fields.stream().anyMatch(f -> f.name.equals(name))) {
            throw unsupported(node, "conflicting field " + name);
        }
        node.fields.add(patched.fields.stream().filter(f -> f.name.equals(name)).findFirst().orElseThrow(() -> unsupported(node, "missing template field " + name)));
    }
    /**
     * find throws if the original has no method with the same name and descriptor; otherwise any
     * difference in fingerprints throws.
     */
    private static void checkUnchanged(ClassNode node, ClassNode original, MethodNode method) {
        MethodNode before = find(original, method.name, method.desc);
        if (!Arrays.equals(fingerprint(method), fingerprint(before))) {
            throw unsupported(node, "modified " + method.name + method.desc);
        }
    }
    /**
     * Builds a comparable byte form of a method: a copy without line numbers, frames or
     * local-variable debug data is placed alone in a synthetic class, and that class is written.
     * Each copy gets a fresh constant pool, so two methods that differ only in debug data or in
     * the source class's pool order give equal arrays.
     */
    private static byte[] fingerprint(MethodNode method) {
        MethodNode clone = new MethodNode(method.access, method.name, method.desc, method.signature, method.exceptions.toArray(new String[0]));
        method.accept(clone);
        for (AbstractInsnNode n : clone.instructions.toArray()) {
            if (n instanceof LineNumberNode || n instanceof FrameNode) clone.instructions.remove(n);
        }
        clone.localVariables = null;
        clone.visibleLocalVariableAnnotations = null;
        clone.invisibleLocalVariableAnnotations = null;
        ClassNode shell = new ClassNode();
        shell.version = Opcodes.V1_8;
        shell.access = Opcodes.ACC_PUBLIC;
        shell.name = "JerMethodFingerprint";
        shell.superName = "java/lang/Object";
        shell.methods.add(clone);
        ClassWriter out = new ClassWriter(0);
        shell.accept(out);
        return out.toByteArray();
    }
    private static MethodNode find(ClassNode n, String name, String desc) {
        MethodNode m = findOrNull(n, name, desc);
        if (m == null) {
            throw unsupported(n, "missing " + name + desc);
        }
        return m;
    }
    private static MethodNode findOrNull(ClassNode n, String name, String desc) {
        return n.methods.stream().filter(m -> m.name.equals(name) && m.desc.equals(desc)).findFirst().orElse(null);
    }
    private static IllegalStateException unsupported(ClassNode n, String reason) {
        return new IllegalStateException("Unsupported JER layout (expected 1.12.2-0.9.3.203): " + n.name + ": " + reason);
    }
    private static ClassNode parse(byte[] b) {
        ClassNode n = new ClassNode();
        new ClassReader(b).accept(n, 0);
        return n;
    }
    /**
     * Reads the whole resource through this class's loader in 8192-byte chunks. A missing resource
     * and an I/O failure both become IllegalStateException.
     */
    private static byte[] resource(String name) {
        try (InputStream in = JerHeightPatcher.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Missing BeanUtils JER template: " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException failure) {
            throw new IllegalStateException("Cannot read BeanUtils JER template: " + name, failure);
        }
    }
}
