package dev.pridavex.memory;

// SKELETON: replace with the real patcher.
final class FfdOreSourcePatcher {
    static byte[] patch(byte[] b) { return b; }
}
