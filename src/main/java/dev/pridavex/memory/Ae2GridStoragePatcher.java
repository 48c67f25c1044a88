package dev.pridavex.memory;

// SKELETON: replace with the real patcher.
final class Ae2GridStoragePatcher {
    static byte[] patch(byte[] b) { return b; }
}
