// Stand-in for Forge's Capability: the key under which a block entity or item exposes a handler.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
