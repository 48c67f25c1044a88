package dev.pridavex.memory;

// SKELETON: replace with the real patcher.
final class FeralFlarePatcher {
    static boolean isTarget(String n) { return false; }
    static byte[] patchIfNeeded(byte[] b, ClassLoader l) { return b; }
}
