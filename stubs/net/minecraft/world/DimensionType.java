// Stand-in for Minecraft 1.12.2's DimensionType.
package net.minecraft.world;

public enum DimensionType { OVERWORLD, NETHER, THE_END }
