// Stand-in for Forge's SimpleNetworkWrapper: a channel whose messages to the server wait in a
// queue, as there is no connection to carry them.
package net.minecraftforge.fml.common.network.simpleimpl;

import java.util.ArrayDeque;
import java.util.Queue;

public class SimpleNetworkWrapper {
    public final Queue<IMessage> toServer = new ArrayDeque<>();

    public void sendToServer(IMessage message) {
        toServer.add(message);
    }
}
