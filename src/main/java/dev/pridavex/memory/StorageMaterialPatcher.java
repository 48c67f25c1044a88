package dev.pridavex.memory;

// SKELETON: replace with the real patcher.
final class StorageMaterialPatcher {
    static byte[] patch(byte[] b) { return b; }
}
