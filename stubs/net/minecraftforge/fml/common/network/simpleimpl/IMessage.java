// Stand-in for Forge's IMessage: a packet payload sent through a SimpleNetworkWrapper.
package net.minecraftforge.fml.common.network.simpleimpl;

public interface IMessage {
}
