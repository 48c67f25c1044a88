package dev.pridavex.memory;

// SKELETON: replace with the real patcher.
final class HbmRailwaySpikePatcher {
    static boolean isTarget(String n) { return false; }
    static byte[] patch(byte[] b) { return b; }
}
