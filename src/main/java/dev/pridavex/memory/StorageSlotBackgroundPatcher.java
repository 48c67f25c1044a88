package dev.pridavex.memory;

// SKELETON: replace with the real patcher.
final class StorageSlotBackgroundPatcher {
    static byte[] patch(byte[] b) { return b; }
}
