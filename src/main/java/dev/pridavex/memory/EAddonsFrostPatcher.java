package dev.pridavex.memory;

// SKELETON: replace with the real patcher.
final class EAddonsFrostPatcher {
    static byte[] patchIfNeeded(byte[] b, ClassLoader l) { return b; }
}
