package dev.pridavex.memory;

// SKELETON: replace with the real patcher.
final class FfdStateIdPatcher {
    static byte[] patchFfd(byte[] b) { return b; }
    static byte[] patchReid(byte[] b) { return b; }
}
